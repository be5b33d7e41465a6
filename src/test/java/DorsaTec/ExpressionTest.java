/*
 * Evaluates bracketed template text against an Item of named values and checks each formatter's
 * rule, then compiles and evaluates operator expressions with ExpressionCompiler. In templates,
 * [name | f(args)] passes a value through formatters from left to right, a backslash escapes a
 * bracket, and an unknown formatter or a missing closing bracket throws. With the LENIENT flag a
 * bare word such as bob stands as text; without it, compiling a bare word fails.
 */
package DorsaTec;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExpressionTest {
	@TempDir
	Path dir;

	private String eval(String text) throws Exception {
		Item it = new Item();
		it.set("yes", "yes");
		it.set("word", "abc");
		it.set("dir", dir.toString());
		it.set("n", "16");
		it.set("neg", "-4");
		it.set("day", "2023-05-17");
		it.set("eu", "17/05/2023");
		it.set("deg", "180");
		return new Expression(text, null).evaluate(new ScriptRuntime(null, it));
	}

	@Test
	void formattersApplyTheirRules() throws Exception {
		assertEquals("true false", eval("[yes | and(1)] [word | and(1)]"));
		assertEquals("false", eval("[yes | and('no')]"));
		ScriptException e = assertThrows(ScriptException.class, () -> eval("[yes | and()]"));
		assertEquals("and: You must provide one parameter.", e.getSource() + ": " + e.getMessage());
		// direxists gives true or false, or its first or second argument when given two; missing
		// is not set and 16 is no directory.
		assertEquals("true N false", eval("[dir | direxists()] [missing | direxists('Y', 'N')] [n | direxists()]"));
		// sqrt turns a non-number into 0 and a negative number into NaN.
		assertEquals("4 0 NaN", eval("[n | sqrt()] [word | sqrt()] [neg | sqrt()]"));
		assertEquals("2023 2023", eval("[day | year()] [eu | year('dd/MM/yyyy')]"));
		assertEquals("year", assertThrows(ScriptException.class, () -> eval("[word | year()]")).getSource());
		assertEquals("3.141592653589793", eval("[deg | radians()]"));
		assertThrows(ProcessingException.class, () -> eval("[word | radians()]"));
		assertEquals("2", eval("[n | sqrt() | sqrt()]"));
		assertEquals("literal [x]", eval("literal \\[x\\]"));
		assertThrows(ScriptException.class, () -> eval("[n | nosuch()]"));
		assertThrows(TagException.class, () -> eval("[n | sqrt()"));
	}

	@Test
	void compilerEvaluatesOperatorsAndCalls() throws Exception {
		assertEquals("true", ExpressionCompiler.compile("5 > 3 && (bob == 'bob' || 1 = 2)", ExpressionCompiler.LENIENT).evaluate(null));
		assertEquals("false", ExpressionCompiler.compile("9 > 10 or not true", ExpressionCompiler.LENIENT).evaluate(null));
		// Quoted values compare as text, and '9' sorts before 'a'.
		assertEquals("true", ExpressionCompiler.compile("'9' < 'a'", ExpressionCompiler.LENIENT).evaluate(null));
		assertEquals("7", ExpressionCompiler.compile("1 + 2 * 3", 0).evaluate(null));
		assertEquals("ab", ExpressionCompiler.compile("'a' + 'b'", 0).evaluate(null));
		assertEquals("true", ExpressionCompiler.compile("RADIANS(180) > 3 && sqrt(16) == 4", 0).evaluate(null));
		assertThrows(ExpressionException.class, () -> ExpressionCompiler.compile("bob", 0));
		assertThrows(ExpressionException.class, () -> ExpressionCompiler.compile("(1 + 2", ExpressionCompiler.LENIENT));
		// Multiplying text compiles but fails when evaluated.
		assertThrows(ExpressionException.class, () -> ExpressionCompiler.compile("'a' * 2", ExpressionCompiler.LENIENT).evaluate(null));
	}
}
