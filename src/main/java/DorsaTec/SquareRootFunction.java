/*
 * Formatter that returns the square root of its input value as number text; getInfo only describes
 * it.
 */
package DorsaTec;

public class SquareRootFunction extends BaseFunction implements Documented
{
    @Override
    public String getInfo()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info title='[rss:attr | ").append(StringUtils.getFormatterName(this)).append("()]' desc='Returns the square root of the numeric attribute value.'>");
        sb.append("<ns prefix='Math'             name='http://www.vendor.example/formatters/math' />");

        sb.append("<output desc='The square root of the attribute value.'/>");

        sb.append("</rsb:info>");

        return sb.toString();
    }

    @Override
    public String apply(String input, String params[]) throws HubspotException {
        // Text that does not parse becomes 0.0, giving 0; "16" gives 4.0 before formatting, and a
        // negative value gives NaN.
        return StringUtils.formatNumber(Math.sqrt(StringUtils.parseDouble(input, 0.0)));
    }
}
