/*
 * Formatter that returns one of two strings depending on whether the piped value names an existing
 * directory. getInfo returns the markup that documents the call.
 */
package DorsaTec;

/**
 * This function requires the path namespace.
 * 
 */
public class DirExistsFormatter extends BaseFunction implements Documented {
    
    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | direxists([ifexist][, ifnotexist])]' desc='Returns true (or ifexist) if the directory exists, false (or ifnotexist) otherwise.'><ns prefix='Path'           name='http://formatters.example/formatters/path' /><input name='ifexist' desc='The optional value returned if the directory exists.' default= 'true' /><input name='ifnotexist' desc='The optional value returned if the directory does not exist.' default= 'false' /><output desc='The string true/false or ifexist/ifnotexist as described.'/></rsb:info>";
    }
    
    @Override
    public String format(String value, String[] args) throws HubspotException {
        String ifexist = "true";
        String ifnotexist = "false";
        // args may be null or short, and missing entries keep the defaults "true" and "false". For
        // example, args {"yes"} with a missing directory gives "false".
        if (args!=null){
            if (args.length>0) {
                ifexist = args[0];
            }
            if (args.length>1) {
                ifnotexist = args[1];
            }
        }
        // A null or empty value, a path that doesn't exist, or one that exists but isn't a
        // directory each give ifnotexist.
        if (StringUtils.isNullOrEmpty(value) || !StringUtils.exists(value) || !StringUtils.isDirectory(value)){
            return ifnotexist;
        } else {
            return ifexist;
        }
    }
}
