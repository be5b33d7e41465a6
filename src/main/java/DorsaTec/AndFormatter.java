/*
 * Two-operand AND formatter. The piped value and the first argument are each read as booleans, and
 * the result is the string "true" or "false". getInfo returns the markup that documents the call.
 */
package DorsaTec;

public class AndFormatter extends BaseFunction implements Documented {

  @Override
  public String getInfo() {
    return "<rsb:info title='[rss:attr | and(value)]' desc='Returns the AND of two values.  The values provided on each side must be 1/0, yes/no or true/false.'><ns prefix='Math'             name='http://formatters.example/formatters/math' /><input name='value' desc='The boolean value to compare by.' required='true' /><output desc='The binary AND of the two inputs.'/></rsb:info>";
  }

  @Override
  public String format(String value, String[] args) throws HubspotException {
    // Fewer than one argument throws an exception tagged with the function's name. Extra arguments
    // are ignored.
    if (args.length<1) {
      throw new HubspotException(StringUtils.getFunctionName(this),"You must provide one parameter.");
    }
    boolean b1 = false;
    // If either conversion throws, the result is "false" rather than an error.
    try{
      b1 = StringUtils.toBoolean(value,false);
    } catch (Exception e) {
      return "false";
    }
    boolean b2 = false;
    try {
      b2 = StringUtils.toBoolean(args[0],false);
    } catch (Exception e2) {
      return "false";
    }
    if (b1 && b2) {
      return "true";
    }
    return "false";
  }
}
