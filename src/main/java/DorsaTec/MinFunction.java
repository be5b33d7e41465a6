/*
 * Names MIN; all behaviour is inherited from LeastValueFunction.
 */
package DorsaTec;

class MinFunction extends LeastValueFunction {
	public MinFunction() {
		super("MIN");		
	}
}
