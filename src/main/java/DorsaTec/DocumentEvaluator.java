package DorsaTec;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Evaluates an expression of a select list: constants, parameters with their values, the
 * server's @@ variables (from the connection's root document), and calls of the functions in
 * FunctionRegistry, a name without parentheses calling a function that takes no arguments.
 */
public class DocumentEvaluator {
	private final Database database;
	private final Map<?, ?> root;
	private final QueryElement expression;

	private DocumentEvaluator(Database database, Map<?, ?> root, QueryElement expression) {
		this.database = database;
		this.root = root;
		this.expression = expression;
	}

	public static DocumentEvaluator compile(Database database, Object root, Object scope, QueryElement expression, String prefix, Object parameters, Object options) throws ProcessingException {
		if (expression instanceof AllColumns) {
			throw new ProcessingException("DocumentEvaluator", "* needs a table to select from.");
		}
		return new DocumentEvaluator(database, (Map<?, ?>) root, expression);
	}

	/** The expression's value; row, when not null, holds column values by name. */
	public Object evaluate(Map<String, Object> row) throws Exception {
		return evaluate(expression, row);
	}

	private Object evaluate(QueryElement element, Map<String, Object> row) throws Exception {
		if (element instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) element;
			Object[] args = new Object[call.getElements().size()];
			for (int i = 0; i < args.length; i++) {
				args[i] = evaluate(call.getElements().get(i), row);
			}
			return function(call.getName()).evaluate(args);
		}
		String name = element instanceof QueryNode ? ((QueryNode) element).getName() : "";
		if (name.startsWith("@@") && !(element instanceof ValueNode && ((ValueNode) element).getLiteral() != null)) {
			if (root == null || !root.containsKey(name.toUpperCase())) {
				throw new ProcessingException("DocumentEvaluator", "Unknown variable " + name + ".");
			}
			return root.get(name.toUpperCase());
		}
		if (element instanceof ValueNode) {
			return toValue(((ValueNode) element).getValue());
		}
		if (element instanceof QueryNode) {
			if (row != null && row.containsKey(name)) {
				return row.get(name);
			}
			if (FunctionRegistry.lookup(name) != null) {
				return function(name).evaluate(new Object[0]);
			}
			throw new ProcessingException("DocumentEvaluator", ErrorMessages.unknownColumn(name));
		}
		throw new ProcessingException("DocumentEvaluator", "The expression " + element + " cannot be evaluated here.");
	}

	private static FunctionBase function(String name) throws ProcessingException {
		FunctionBase function = FunctionRegistry.lookup(name);
		if (function == null) {
			throw new ProcessingException("DocumentEvaluator", "'" + name + "' is not a recognized function name.");
		}
		return function;
	}

	/** A constant as a Java value: numbers as Integer, Long or BigDecimal. */
	static Object toValue(Literal literal) {
		String text = literal.getValue(null);
		switch (literal.getKind()) {
		case NULL:
			return null;
		case BOOLEAN:
			return Boolean.valueOf(text);
		case NUMBER:
			BigDecimal number = new BigDecimal(text);
			int bits = number.scale() <= 0 ? number.toBigInteger().bitLength() : 64;
			return bits < 32 ? (Object) number.intValue() : bits < 64 ? (Object) number.longValue() : number;
		default:
			return text;
		}
	}
}
