/*
 * Returns the year of a date value as text. The input is parsed with an optional format taken from
 * the first parameter, and getDescription supplies the help markup shown for this function.
 */
package DorsaTec;

/**
 * Defines a formatting function that returns the year
 * of a date value.
 */
public class YearFunction extends BaseFunction implements Documented {
  //---------------------------------------------------------------------------
  public YearFunction() {
  }
  //---------------------------------------------------------------------------
  @Override
  public String getDescription() {
  	StringBuilder sb = new StringBuilder();
  	sb.append( "<rsb:info title='[rss:attr | " )
  	.append( StringUtils.getName( this ) )
  	.append( "([inputformat])]' desc='Returns the year component of the date represented by the attribute value.'>" )
  	.append( "<ns prefix='Date'           name='http://www.vendor.example/formatters/date' />" )
  	.append( "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" )
  	.append( "<output desc='The year.'/>" )
  	.append( "</rsb:info>" );
    
    return sb.toString();
  }
  //---------------------------------------------------------------------------
  @Override
  public String evaluate( String value, String[] params ) throws ScriptException {
    try {
      String inputFormat = null;
      // Parameters after the first are ignored. A null or empty array leaves the format null,
      // which the description calls autodetection.
      if( params != null && params.length > 0 ) {
        inputFormat = params[0];
      }
      // Parsing receives DateTime.getDefault() as its reference value along with the optional
      // format.
      DateTime date = StringUtils.parseDate( value, DateTime.getDefault(), inputFormat );
      return StringUtils.toText( date.getYear() );
    } catch ( Exception ex ) {
      // Any failure is rethrown as a ScriptException that names this function.
      throw new ScriptException( StringUtils.getName( this ), StringUtils.errorMessage( ex ) );
    }
  }
}
