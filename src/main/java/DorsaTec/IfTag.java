/*
 * Evaluates a conditional tag, then renders either its child elements or an adopted else branch.
 * Through a CodeBuilder visitor it can also emit equivalent source text. The element constructor,
 * or the string constructor, fills the condition fields; render calls testCondition, which calls
 * the static evaluate. An exp condition is evaluated on its own and takes precedence over item,
 * attr, operator and value. adopt must run before rendering for an else child to act as the else
 * branch rather than as an ordinary child.
 */
package DorsaTec;

import java.util.Enumeration;

/**
 * Defines an "if" conditional tag.
 */
public class IfTag implements AdoptingNode, Node {
  /**
   * Shared by all IfTag instances: it maps the text that an exp expression evaluates to onto its
   * boolean result, so repeated text reuses the stored answer without recompiling.
   */
  private static final Cache<String, Boolean> cache = new Cache<String, Boolean>();
  //---------------------------------------------------------------------------
  protected Expression attr;
  protected String     action;
  protected Node      elseNode;
  protected Expression value;
  protected Expression item;
  /**
   * The default operator tests whether the target exists.
   */
  protected String  	operator = "notnull";
  protected Element    element;
  protected Expression exp;
  //---------------------------------------------------------------------------
  public IfTag() { 
  }
  //---------------------------------------------------------------------------
  /**
   * Instantiates an instance for the specified <code>Element</code>.
   * @param e The element invoking this instance.
   */
  public IfTag( Element e ) throws TagException {
    element = e;
    elseNode = null;
    int count = 0;
    Enumeration attrs = element.attributes.elements();
    while ( attrs.hasMoreElements() ) {
    	Attribute attribute = (Attribute)attrs.nextElement();
    	String name = attribute.getName();
    	String value = attribute.getValue();
    	// Attribute names match case-insensitively; any name other than these six aborts
    	// construction.
    	if( name.equalsIgnoreCase( "attr" ) ) {
        	attr = new Expression( value, element );
      	} else if( name.equalsIgnoreCase( "value" ) ) {
        	this.value = new Expression( value, element );
      	} else if( name.equalsIgnoreCase( "action" ) ) {
        	action = value;
      	} else if( name.equalsIgnoreCase( "item" ) ) {
        	item = new Expression( value, element );
      	} else if( name.equalsIgnoreCase( "operator" ) ) {
        	// Lowercased so that compare and evaluate can match operator names exactly; for
        	// example, LessThan becomes lessthan.
        	operator = value.toLowerCase();
      	} else if( name.equalsIgnoreCase( "exp" ) ) {
        	exp = new Expression( value, element );
      	} else {
      		throw new TagException( "rsb:if", "Unknown attribute " + name + ".", element );
      	}
	    count++;
    }
    // At least one of attr or exp must be present; item, value, operator and action are optional.
    if( attr == null && exp == null ) {
    	throw new TagException( "rsb:if", "Attribute 'attr' or 'exp' must be specified for rsb:if.", element );
    }
  }
  //---------------------------------------------------------------------------
  private boolean compare( String val1, String val2 ) {
  	// The text operators compare the raw strings; lessthan and greaterthan try numbers first.
  	if( operator.equals( "equals" ) ) {
  		return (val1.equals( val2 ));
  	} else if( operator.equals( "equalsignorecase" ) ) {
  		return (val1.equalsIgnoreCase( val2 ));
  	} else if( operator.equals( "notequals" ) ) {
  		return (!val1.equals( val2 )); 
  	}
  	// Numbers are tried first because string order differs from numeric order. With 10 lessthan 9,
  	// the numbers give false, while compareTo would give true because '1' sorts before '9'.
  	try {
    	double v1 = Double.parseDouble( val1 );
    	double v2 = Double.parseDouble( val2 );
    	if( operator.equals( "lessthan" ) ) {
      		return (v1 < v2) ? true : false; 
    	} else if( operator.equals( "greaterthan" ) ) {
      		return (v1 > v2) ? true : false; 
    	}
  	} catch( Exception ex ) {
  		// Reached when either value is not a number. For example, abc lessthan abd compares the
  		// strings and yields true.
  		if( operator.equals( "lessthan" ) ) {  			
    		return (val1.compareTo( val2 ) < 0) ? true : false; 
  		} else if( operator.equals( "greaterthan" ) ) {
    		return (val1.compareTo( val2 ) > 0) ? true : false;   			
  		}
  	}
  	// Any other operator, including null, notnull and hasvalue, compares as false here.
  	return false;
  }
  //---------------------------------------------------------------------------
  @Override
  public void render( ScriptRuntime out ) throws ScriptException {
    // Children render only when the condition holds. A break or continue action is thrown after
    // the children have rendered. The scope opened here is closed however the render ends.
    int depth = out.getScopeDepth();
    out.enterScope();
    try {
    // Records the element's line in the runtime before the condition is tested.
    out.setLine(element.line );
    if( testCondition( out ) ) {
      	Enumeration children = element.getChildren().elements();
      	while ( children.hasMoreElements() ) {
      		// Children whose element has no handler are skipped.
      		Node c = (Node)((Element)children.nextElement()).handler;
      		if( c != null ) { 
      			c.render( out );
      		}
      	}
      	if( action != null ) {
		  	// Action names match case-insensitively; an unrecognised action is ignored.
		  	if( action.equalsIgnoreCase( "break" ) ){ 
		  		throw new BreakException( element );
		  	}else if( action.equalsIgnoreCase( "continue" ) ){
		  		throw new ContinueException( element );
		  	}
      	}
    } else if( elseNode != null ) {
      	elseNode.render( out );
    }
    } finally {
      out.leaveScope( depth );
    }
  }
  //---------------------------------------------------------------------------
  protected boolean testCondition( ScriptRuntime out ) throws ScriptException {
  	// Protected so subclasses can change the test; by default it delegates to the static evaluate.
  	return evaluate( this, out );
  }
  //---------------------------------------------------------------------------
  public static boolean evaluate( IfTag tag, ScriptRuntime out ) throws ScriptException {
  	Item item = null;
    String attrName = null;
    boolean ret = false;
    
    if( tag.exp != null ) {
    	// The exp attribute is itself an expression, and its evaluated text is what gets compiled
    	// and used as the cache key.
    	String exp = tag.exp.evaluate( out );
	    	if( cache.containsKey( exp ) ) {
	    		ret = cache.get( exp );
	    	} else {
	    		try {
	    			// Compiled in lenient mode and evaluated with a null argument rather than the
	    			// runtime.
	    			ExpressionCompiler expr = ExpressionCompiler.compile( exp, ExpressionCompiler.LENIENT );
	    			String result = "";
	    			try {
	    				result = expr.evaluate( null );
	    			} catch( ExpressionException e ) {
	    				throw new TagException( "rsb:if", "Failed to eval expression: " + exp + ". Error: " + StringUtils.errorMessage( e ), tag.element );
	    			}
	    			try{
	    				// When StringUtils.toBoolean rejects the result, the test falls back to
	    				// whether StringUtils.isNull considers the result text null.
	    				ret = StringUtils.toBoolean(result, false );
	    			}catch( ApiException e ){
	    				ret = !StringUtils.isNull( result );
	    			}
	    			// Only successful evaluations are cached, because any failure throws before
	    			// this put.
	    			cache.put( exp, ret);
	    		} catch( ExpressionException e ) {
	    			throw new TagException( "rsb:if", "Cannot parse expression: " + exp + ". Error: " +  StringUtils.errorMessage( e ), tag.element );
	    		}
    		}
      	// An exp condition returns here, so item, attr, operator and value are never looked at.
      	return ret;
    }
    
    if(tag.item != null)
      	item = out.getItem(tag.item.evaluate(out));
    
    if(tag.attr != null) {
      	int posDot = -1;
		// A dotted attr splits at the first dot into an item and an attribute. For example,
		// order.total reads attribute total of item order and overrides any item attribute.
		// Without a dot, the current item is used unless item was given.
		if((posDot = tag.attr.evaluate(out).indexOf('.')) != -1) {
	  		// If a '.' is found, this is an item.attr reference
	  		item = out.getItem(tag.attr.evaluate(out).substring(0, posDot));
	  		attrName = tag.attr.evaluate(out).substring(posDot + 1);
		} else {
	  		attrName = tag.attr.evaluate(out);
	  		if(tag.item == null)
	    		item = out.getCurrentItem();
		}
    }
      	// With no item, null gives true, hasvalue and notnull give false, and any other operator
      	// throws.
      	if( item == null ) {
			// no item object
			if(tag.operator.equals("null")) {
	  			ret = true;
			}else if( tag.operator.equals( "hasvalue" ) ) {
	  			ret = false;
			} else if(tag.operator.equals("notnull")) {
		} else {
			String type = "";
			if(tag.item != null)
		  		type = "Item " + tag.item.evaluate(out);
			else if(tag.attr != null)
	    		type = "Attribute " + tag.attr.evaluate(out);
			throw new TagException("rsb:if", type
		   		+ " does not exist, only null and notnull operators can be evaluated.", tag.element);
			}
    	} else if( attrName != null ) {
    		// This raw value is used only to tell a missing attribute apart from a null comparison
    		// value in the error messages below.
    		Object attr = item.getValue( attrName );
    		int count = -1;
			// handle the attribute
      		count = item.count( attrName );
		
			String value = (tag.value != null) ? tag.value.evaluate( out ) : null;
			// Whenever the attribute has a value and a comparison value is given, compare decides
			// the result whatever the operator is. The null, notnull and hasvalue branches apply
			// only otherwise.
			if( count > 0 && value != null ){
	    		ret = tag.compare( item.getValue( attrName ), value );
			} else if( tag.operator.equals( "null" ) ) {
	  			if( count == 0 ) {
	  				ret = true;
	  			}
			} else if( tag.operator.equals( "notnull") ) {
	    		if( count > 0 ) {
	    			ret = true;
	    		}
			}else if( tag.operator.equals( "hasvalue" ) ) {
	    		// hasvalue is false for a missing value or an empty one.
	    		String val = item.getValue( attrName );
	    		if( val == null || val.equals( "" ) ) {
	    			ret = false;
		    	} else {
		      		ret = true;
		      	}
	  		}else {
	    		// Reached by a comparison operator that lacks a usable value or attribute. More
	    		// than one value is reported first, then a missing attribute, then a null
	    		// comparison value.
	    		if(count > 1) {
	      			throw new TagException("rsb:if", "The attribute '" + attrName + 
		        		"' has more than one value. It cannot be compared with a single value.",
		         		tag.element);
	    		} else if(attr == null) {
	      			throw new TagException("rsb:if", "The attribute '" + attrName + 
		        		"' does not exist.",
		         		tag.element);
	    		} else {
	      			throw new TagException("rsb:if", "The value '" + tag.value + 
		        		"' against which the attribute '" + attrName + "' was being compared evaluates to null.",
		         		tag.element);
	    		}
	  		}
		} else {
			// item without an attribute name
			if(tag.operator.equals("notnull")) {
		  		// For an item with no attribute name, notnull is true, null leaves the result
		  		// false, and any other operator throws.
		  		ret = true;
			} else if(tag.operator.equals("null")) {
			} else {
		  		throw new TagException("rsb:if",
		    	"Only null and notnull operators can be evaluated on items, attribute must be specifed for other operators.",
		     	tag.element);
			}
		}
    return ret;
  }
  //---------------------------------------------------------------------------
  @Override
  public void adopt( Element child ) {
    // An ElseTag child is removed from the children and becomes the else branch.
    if( child.handler instanceof ElseTag ) {
      	// Removing the child keeps the else branch out of the normal child loops in render and
      	// writeCode.
      	element.removeChild( child );
      	elseNode = (ElseTag)child.handler;
    }
  }
  //---------------------------------------------------------------------------
  public IfTag( String item, String attr, String operator, String value, String exp, String action ) throws TagException {
    if( item != null ) {
      this.item = new Expression( item, null );
    }
    if( attr != null ) {
      this.attr = new Expression( attr, null );
    }
    if( operator != null ) {
      // A null operator keeps the default notnull; any other operator is kept as passed.
      this.operator = operator;
    }
    if( value != null ) {
      this.value = new Expression( value, null );
    }
    if( exp != null ) {
    	this.exp = new Expression( exp, null );
    }
    if( action != null ) {
    	this.action = action;
    }
  }
  //---------------------------------------------------------------------------
  @Override
  public void accept( Visitor v ) throws ScriptException {
  	// Only a CodeBuilder receives generated code; any other visitor is told the tag is unknown.
  	if( v instanceof CodeBuilder ) {
  		writeCode( (CodeBuilder)v );
    } else {
      	v.unknownTag( "rsb:if" );
    }
  }
  //---------------------------------------------------------------------------
  private void writeCode( CodeBuilder builder ) throws ScriptException {
    // Tags built from strings have no element, so only the header, the action and the else parts
    // are written for them.
    if( element != null ) {
      	builder.openElement( element )
        .indent();
    }
    writeIfHeader( builder );
    if( element != null ) {
    Enumeration children = element.getChildren().elements();
    while ( children.hasMoreElements() ) {
    	Node c = (Node)((Element)children.nextElement()).handler;
      	if( c != null ) {
        	c.accept( builder );
      	}
    }
    }
    if( action != null ) {
    	if( action.equalsIgnoreCase( "break" ) ){
    		builder.append( "throw new RSBBreakException(null)" ).endStatement();
    	}else if( action.equalsIgnoreCase( "continue" ) ){
    		builder.append( "throw new RSBContinueException(null)" ).endStatement();
    	}
    }
    if( elseNode != null ) {
    	// Closes the if body and opens the else body before the else branch writes its own code.
    	builder.beginLine().append( "} else {" )
      	.indent()
      	.newLine();
      	elseNode.accept( builder );
    }
    // Closes whichever block, if or else, was opened last.
    builder.beginLine().append( "}" ).indent();
  }
  //---------------------------------------------------------------------------
  protected void writeIfHeader( CodeBuilder builder ) throws ScriptException {
    // Produces a header of the form if (RSBIfKeyWord.Exec(condition, context)) { where the
    // condition is built from the tag's fields.
    builder.append( "if (RSBIfKeyWord.Exec(" );
    builder.writeCondition( "RSBIfKeyWord", this.item, this.attr, this.operator, this.value, exp, action)
		.append( ", " );
    builder.append( CodeBuilder.CONTEXT )
		.append( ")) {" )
      	.indent()
      	.newLine();
  }
 //---------------------------------------------------------------------------
}
