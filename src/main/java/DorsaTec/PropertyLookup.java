/*
 * Static helpers for a query driver, grouped in one class. They parse settings text and yes/no
 * flags, and copy connection settings (SSL, firewall, proxy, HTTP, cookies, custom headers,
 * internal configs) onto a Notification. They bind or inline query parameters, walk filter trees
 * into typed operands, and map type names between text, LiteralKind, java.sql.Types and Java
 * classes. They also look up table and column metadata, fill URL placeholders and build query
 * strings, and write an XML script describing a table. The class keeps no mutable state of its
 * own; several methods change objects the caller passes in, such as opts, the URL parameter list,
 * the urls array, an alias Hashtable and a shared StringBuilder.
 */
package DorsaTec;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

	/**
	 * All members are static and work only on their arguments, so the class is used without
	 * creating an instance.
	 */
	public class PropertyLookup
	{
		/**
		 * Trims and lower-cases the text, so " YES " becomes "yes" and returns true. Only "1",
		 * "y", "yes" and "true" give true. Null, empty text, the explicit no-words and any
		 * unrecognized word such as "maybe" all end at the final return false, so an unknown flag
		 * reads as off.
		 */
		public static boolean isTrueValue(String value)
		{
			if (value != null && value.length() > 0)
			{
				value = value.trim().toLowerCase();

				if (value.equals("1") || value.equals("y") || value.equals("yes") || value.equals("true"))
					return true;
				else if (value.equals("0") || value.equals("n") || value.equals("no") || value.equals("false"))
					return false;
			}

			return false;
		}
		
		/**
		 * Pulls entries from ConfigParser until next() returns null. Entries with a null key are
		 * skipped. The first value seen for a key wins: if the parser yields key a with 1 and then
		 * a with 2, the table keeps 1.
		 */
		public static Hashtable parseConfigString(String configString) throws Exception
		{
			Hashtable config = new Hashtable();
			
			ConfigEntry current;
			
			ConfigParser lp = new ConfigParser(configString);
			while ((current = lp.next()) != null)
			{
				if (current.key != null && !config.containsKey(current.key)) 
				{
					// Hashtable rejects null values with a NullPointerException, so an entry with
					// a key but no value is stored as empty text.
					String value = current.value == null ? "" : current.value;					
					
					config.put(current.key, value);					
				}
			}
			
			return config;
		}

		/**
		 * Matches a whole string, the empty string included, only when it has no double or single
		 * quote, no '=', no ';', no whitespace and no control character.
		 */
		private static Pattern PARAM_NAME_PATTERN = Pattern.compile("^[^\"'=;\\s\\p{Cc}]*$");                

		 /**
		  * Each setting that is non-null and non-empty is copied onto opts under a property name
		  * mapped from the setting name; empty settings are skipped, so whatever opts already held
		  * for that property is left alone. SSLCert and SSLServerCert both write the SSLCert
		  * property, SSLServerCert second, so when both are set the later call carries the
		  * SSLServerCert value.
		  */
		 public static void applyConnectionProperties(Notification opts, ConnectionConfig config) throws ProcessingException 
		 {
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLCert"))) {
				 opts.setProperty("SSLCert", config.getSetting("SSLCert"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLServerCert"))) {
					opts.setProperty("SSLCert", config.getSetting("SSLServerCert"));
				}
			 
			 if (!StringUtils.isNullOrEmpty(config.getSetting("Logfile"))) {
				 opts.setProperty("Logfile", config.getSetting("Logfile"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("Verbosity"))) {
				 opts.setProperty("Verbosity", config.getSetting("Verbosity"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("FirewallServer"))) {
				 opts.setProperty("firewall_server", config.getSetting("FirewallServer"));
			 }
			
			 // The type is compared and passed in upper case, so "none", "None" and "NONE" are all
			 // skipped, and "http" is sent as "HTTP".
			 String firewallType = config.getSetting("FirewallType");
			 if (!StringUtils.isNullOrEmpty(firewallType) && !firewallType.toUpperCase().equals("NONE")) {
				 opts.setProperty("firewall_type", firewallType.toUpperCase());
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("FirewallUser"))) {
				 opts.setProperty("firewall_user", config.getSetting("FirewallUser"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("FirewallPassword"))) {
				 opts.setProperty("firewall_password", config.getSetting("FirewallPassword"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("FirewallPort"))) {
				 opts.setProperty("firewall_port", config.getSetting("FirewallPort"));
			 }
			 
		
			 
			 // ProxyAutoDetect and ProxyAuthScheme are upper-cased before they are passed on; the
			 // other proxy settings go through exactly as given.
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyAutoDetect"))) {
				 	opts.setProperty("proxy_auto", config.getSetting("ProxyAutoDetect").toUpperCase());
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyAuthScheme"))) {
				 opts.setProperty("proxy_authscheme", config.getSetting("ProxyAuthScheme").toUpperCase());
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxySSLType"))) {
				 opts.setProperty("proxy_ssltype", config.getSetting("ProxySSLType"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyServer"))) {
				 opts.setProperty("proxy_server", config.getSetting("ProxyServer"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyUser"))) {
				 opts.setProperty("proxy_user", config.getSetting("ProxyUser"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyPassword"))) {
				 opts.setProperty("proxy_password", config.getSetting("ProxyPassword"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ProxyPort"))) { 
				 opts.setProperty("proxy_port", config.getSetting("ProxyPort"));
			 }
		
			 
			 if (!StringUtils.isNullOrEmpty(config.getSetting("Timeout"))) {
				 opts.setProperty("timeout", config.getSetting("Timeout"));
			 }
			 // The three test-file settings are passed under names with a double underscore
			 // prefix, and UseHTTPLight is passed under the UsePlatformHTTP name.
			 if (!StringUtils.isNullOrEmpty(config.getSetting("HTTPTestFile"))) {
				 opts.setProperty("__httptestfile", config.getSetting("HTTPTestFile"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("GenerateHTTPTestFile"))) {
				 opts.setProperty("__genhttptestfile", config.getSetting("GenerateHTTPTestFile"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("GenerateHTTPTestFileParams"))) {
				 opts.setProperty("__genhttptestfileparams", config.getSetting("GenerateHTTPTestFileParams"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("UseHTTPLight"))) {
				 opts.setProperty("UsePlatformHTTP", config.getSetting("UseHTTPLight"));
			 }

			 if (!StringUtils.isNullOrEmpty(config.getSetting("UseManagedSecurityAPI"))) {
				 opts.setProperty("usemanagedsecurityapi", config.getSetting("UseManagedSecurityAPI"));
			 }

			 if (!StringUtils.isNullOrEmpty(config.getSetting("UseInternalSecurityAPI"))) {
				 opts.setProperty("useinternalsecurityapi", config.getSetting("UseInternalSecurityAPI"));
			 }

			 if (!StringUtils.isNullOrEmpty(config.getSetting("UseHTTPKeepAlive"))) {
				opts.setProperty("usehttpkeepalive", config.getSetting("UseHTTPKeepAlive"));
			 }

			 if (!StringUtils.isNullOrEmpty(config.getSetting("RecordToFile"))) {
				 opts.setProperty("recordtofile", config.getSetting("RecordToFile"));
			 }
			 
			 if (!StringUtils.isNullOrEmpty(config.getSetting("OAuthTokenLeaseTime"))) {
				 	opts.setProperty("OAuthTokenLeaseTime", config.getSetting("OAuthTokenLeaseTime"));
			 }
			 			// SSLClientCertType
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLClientCertType"))) {
				 opts.setProperty("SSLClientCertType", config.getSetting("SSLClientCertType"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLClientCert"))) {
				 opts.setProperty("SSLClientCert", config.getSetting("SSLClientCert"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLClientCertPassword"))) {
				 opts.setProperty("SSLClientCertPassword", config.getSetting("SSLClientCertPassword"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SSLClientCertSubject"))) {
				 opts.setProperty("SSLClientCertSubject", config.getSetting("SSLClientCertSubject"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("SupportEnhancedSQL"))) {
				 opts.setProperty("SupportEnhancedSQL", config.getSetting("SupportEnhancedSQL"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ReturnCatalog"))) {
				 opts.setProperty("ReturnCatalog", config.getSetting("ReturnCatalog"));
			 }
			 if (!StringUtils.isNullOrEmpty(config.getSetting("ReturnSchema"))) {
				 opts.setProperty("ReturnSchema", config.getSetting("ReturnSchema"));
			 }
			
				 // Cookies
			 if (!StringUtils.isNullOrEmpty(config.getSetting("cookies"))) {
				 applyCookies(config.getSetting("cookies"), opts);
			 }
				 
			 // Every setting name is checked against the lower-case prefix "intconfig",
			 // case-sensitively. "IntConfig" has the same length, so its length strips the prefix:
			 // key "intconfigRetry" with value "3" sends "Retry=3". A key that is only the prefix,
			 // or one with an empty value, throws and stops the method; settings already copied
			 // above stay on opts.
			 for (String key : config.getSettingNames()) {

				if (key.startsWith("intconfig")) {
					String name = key.substring("IntConfig".length()) ;
					String val =  config.getSetting(key);
				
					if (StringUtils.isNullOrEmpty(name) || StringUtils.isNullOrEmpty(val)) {
						throw new ProcessingException("Connection Exception","Internal config name and value cannot be empty.");						
					}
					// The "#" form of the name is used here with no index, as in the append branch
					// of addIndexedCookie, once per internal config.
					opts.setProperty("internalconfig#", name + "=" + val);
				}
			}
	
				 
				 // Custom headers
			 if (!StringUtils.isNullOrEmpty(config.getSetting("customheaders"))) {
				 	// Headers are one per line. Removing '\r' lets CRLF text work. A line is used
				 	// only when its ':' is past position 0 and at least one character follows it.
				 	// "Accept: text/json" gives name "Accept" and value "text/json". "X:" is
				 	// skipped. "X: " gives name "X" and an empty value.
				 	String[] hdrParse = StringUtils.split(config.getSetting("customheaders"), '\n');
					for (int i = 0; i < hdrParse.length; i++) {
						hdrParse[i] = hdrParse[i].replace("\r", "");
						int posnHeadSep = hdrParse[i].indexOf(':');
						if (posnHeadSep > 0 && hdrParse[i].length() > posnHeadSep + 1) {
							opts.setProperty("header:name#", hdrParse[i].substring(0, posnHeadSep));
							// Only one space after the colon is dropped, so "A:  b" keeps the
							// value " b".
							if (hdrParse[i].charAt(posnHeadSep + 1) == ' ')
								posnHeadSep++;
							opts.setProperty("header:value#", hdrParse[i].substring(posnHeadSep + 1));
						}
					}
					
			 }

		 }
		 
			/**
			 * Splits on ';' and trims each segment. Segments without '=' are skipped but still use
			 * up their index i, so positions follow the original segments: "a=1; b; c=" sets a at
			 * 0 and c at 2 with an empty value. A segment such as "=x" gives an empty name.
			 */
			public static void applyCookies(String sCookies, Notification opts) throws ProcessingException {
				String[] cks = StringUtils.split(sCookies, ';');
				for (int i = 0; i < cks.length; i++) {
					// this comes back as foo=bar
					String ck = cks[i].trim();
					if (ck.indexOf('=') > -1) {
						String nm = ck.substring(0, ck.indexOf('='));
						String val = "";
						// When '=' is the last character the value stays empty text, not null.
						if (ck.indexOf('=') < ck.length() - 1)
							val = ck.substring(ck.indexOf('=') + 1);

						addIndexedCookie(opts, nm, val, i);
					}
				}
			}

			/**
			 * Passing -1 selects the append branch of addIndexedCookie, so the cookie goes after
			 * any already set.
			 */
			public static void addCookie(Notification opts, String name, String value)
					throws ProcessingException {
				addIndexedCookie(opts, name, value, -1);
			}
		 
		 
		 /**
		  * pos is the zero-based segment index from applyCookies, or -1 from addCookie.
		  */
		 private static void addIndexedCookie(Notification opts, String name, String value, int pos) throws ProcessingException {
			// Set at the given position, or append when no position is given
				if (pos > -1) {
					opts.setIndexedProperty("cookiename", name, pos);
					opts.setIndexedProperty("cookievalue", value, pos);
				} else {
					opts.setProperty("cookiename#", name);
					opts.setProperty("cookievalue#", value);

				}
			}
		 
		  /**
		   * Wraps the value in double quotes only when it holds '=' or ';', doubling any inner
		   * double quotes: a=b"c becomes "a=b""c". Null, empty text and values with neither
		   * character are returned unchanged, even when they contain a double quote.
		   */
		  public static String quoteCsvValue(String csvValue)
		  {
		    if ((csvValue != null) && (csvValue.length() > 0) && ((csvValue.indexOf('=') > -1) || (csvValue.indexOf(';') > -1))) {
		      StringBuilder sb = new StringBuilder();
		      sb.append('"');
		      sb.append(csvValue.replaceAll("\"", "\"\""));
		      sb.append('"');
		      return sb.toString();
		    }
		    return csvValue;
		  }
		  
		 
			/**
			 * Used by getDataFolder as the first folder under the app-data root.
			 */
			public static final String CDATA_NAME = "CData";

			/**
			 * Breadth-first search of the filter tree: nodes are taken from the head of the list
			 * and children are added at the tail. Returns the right side of the first comparison
			 * whose left side is a PropertyReference matching name, so a shallower comparison wins
			 * over a deeper one, and left before right at the same depth. Returns null for a null
			 * tree or when nothing matches.
			 */
			static QueryElement findComparisonOperand(TableReference where, String name)
					throws Exception {
				if (where == null)
					return null;

				Vector<QueryElement> to_parse = new Vector<QueryElement>();
				to_parse.add(where);

				while (to_parse.size() > 0) {
					// Removing index 0 makes the Vector act as a FIFO queue, which gives the
					// breadth-first order.
					QueryElement nextNode = to_parse.remove(0);
					if (nextNode instanceof ComparisonFilter) {
						ComparisonFilter comp = (ComparisonFilter) nextNode;
						if (comp.getLeft() instanceof PropertyReference
								&& ((QueryNode) comp.getLeft()).matches(name))
							return comp.getRight();
					} else {
						// Every node that is not a comparison is cast to LogicalFilter. The tree must
						// therefore hold only comparisons joined by AND, or this throws
						// ClassCastException.
						LogicalFilter ad = (LogicalFilter) nextNode;
						to_parse.add(ad.getLeft());
						to_parse.add(ad.getRight());
					}
				}

				return null;
			}
			
			
			  /**
			   * Does nothing when the query, its parse result or its parameter list is null. With
			   * a filter list or an order list the parameters are bound by position, otherwise by
			   * name. The first parameter with no match throws and names it; parameters bound
			   * before it keep their new literals.
			   */
			  public static void bindParameters(SqlQuery query, List<ParamValue> paramValues, String[] columns)
				    throws Exception
				  {
				    if ((query != null) &&
				      (query.getParsed() != null)) {
				      ExpressionList<ValueNode> params = query.getParsed().getParameters();
				      if (params != null)
				        if ((query.getFilterList() != null) || (query.getOrderList() != null))
				        {
				          // Post-increment means the first parameter looks up index 0, the second
				          // index 1, and so on.
				          int count = 0;
				          for (ValueNode param : params) {
				            ParamValue prop = findParameterByIndex(paramValues, count++);
				            if (prop == null) {
				              throw new ProcessingException("CDataStatement", ErrorMessages.format("Unable to bind the parameter: {0}.", new Object[] { param.getName() }));
				            }
				            // Each literal is built from the matched value's type code and value
				            // together with the columns array.
				            param.setLiteral(new Literal(prop.getType(), prop.getValue(), columns));
				          }
				        }
				        else
				        {
				          for (ValueNode param : params) {
				            ParamValue prop = findParameterByName(paramValues, param.getName());
				            if (prop == null) {
				              throw new ProcessingException("CDataStatement", ErrorMessages.format("Unable to bind the parameter: {0}.", new Object[] { param.getName() }));
				            }
				            param.setLiteral(new Literal(prop.getType(), prop.getValue(), columns));
				          }
				        }
				    }
				  }
			  
			  /**
			   * A LongCommandResult reports its long count; any other result uses getCount. A null
			   * result fails the instanceof test and then throws NullPointerException on getCount.
			   */
			  public static long getRowCount(CommandResult result)
			  {
			    if ((result instanceof LongCommandResult)) {
			      return ((LongCommandResult)result).getLongCount();
			    }
			    return result.getCount();
			  }

			/**
			 * startTime is in milliseconds, and the elapsed time is taken when the
			 * message is logged. Page messages use level 2, query summaries level 1.
			 */
			public static void logPageSuccess(Database db, String nextLink, long recs, long startTime) {
				StringBuilder builder = new StringBuilder();
				// The elapsed time is now minus startTime: a page started at 1000 and logged at
				// 1250 reports 250 ms.
				builder.append(Messages.format("Page successful: {0} results ({1} ms).", new Object[] { Long.valueOf(recs), Long.valueOf(System.currentTimeMillis() - startTime) }));
				// The next-page link is added only when there is one, after a space.
				if (nextLink != null)
					builder.append(" ").append(Messages.format("NextPage: [{0}].", new Object[] { nextLink }));
				db.log(builder.toString(), 2);
			}

			/** A query made in code, without text, is logged as the SQL of its parse tree. */
			public static void logQueryExecuted(Database db, SqlQuery query, int options, long recs, long startTime) throws DriverException {
				StringBuilder builder = new StringBuilder();
				// The query's own text is used whenever it has text, or when it has no statement;
				// even a null text is used in that case. Only a query with no text but a statement
				// gets its SELECT generated by the dialect named in the current settings.
				String text = query.getText() != null || query.getStatement() == null ? query.getText()
						: DialectFactory.forDialect(Settings.current.getValue(SettingKey.Dialect)).generateSelect(query.getStatement());
				builder.append(Messages.format("Executed query: [{0}].", new Object[] { text }));

				if (ExecutionMode.isSchemaOnly(options)) {
					builder.append(" ").append(Messages.format("Mode: [Schema Only].", new Object[0]));
				}
				// A query with a result logs the count and time; one without logs only the time,
				// and recs is not shown.
				boolean isQueryResult = query.getResult() != null;
				if (isQueryResult)
					builder.append(" ").append(Messages.format("Success: {0} results ({1} ms).", new Object[] { Long.valueOf(recs), Long.valueOf(System.currentTimeMillis() - startTime) }));
				else {
					builder.append(" ").append(Messages.format("Success: ({0} ms).", new Object[] { Long.valueOf(System.currentTimeMillis() - startTime) }));
				}
				db.log(builder.toString(), 1);
			}

			// Find a parameter by matching its name with the input name, ignoring a leading '@' on either side.
			public static ParamValue findParameterByName(List<ParamValue> paramValues, String paramName)
			{
				// Returns the first match in list order, comparing names without case, so "@Id"
				// matches "id". Returns null when nothing matches. With a non-empty list, a null
				// paramName fails on startsWith.
				for (int idx = 0; idx < paramValues.size(); idx++)
				{
					ParamValue val = paramValues.get(idx);
					String name = paramName.startsWith("@") ? paramName.substring(1) : paramName;
					String valName = val.getName();
					// A null value name is kept as null rather than stripped.
					valName = valName == null ? null : valName.startsWith("@") ? valName.substring(1) : valName;
					if (StringUtils.equalsIgnoreCase(name, valName))
						return val;
				}

				return null;
			}

			/**
			 * A null list or an index at or past the end gives null. A negative index passes this
			 * test and reaches List.get, which throws IndexOutOfBoundsException.
			 */
			public static ParamValue findParameterByIndex(List<ParamValue> paramValues, int index)
			{
				if ((paramValues != null) && (index < paramValues.size())) {
					return paramValues.get(index);
				}

				return null;
			}
			
			/**
			 * Null text or a null list gives false; otherwise the list is scanned in order and the
			 * first case-insensitive match returns true.
			 */
			public static boolean containsIgnoreCase(String s, List<String> strList) {
				 if (s == null || strList == null) return false;
				 
				 for (String v : strList) {
					 	if (StringUtils.equalsIgnoreCase(v, s))
					 		return true;
				 }
				 
				 return false;
			}
			
			// Generate a checksum hashkey for a string so that it can be used in the field names
			public static String checksum(String value)
			{
				long total = 0;
				for (int idx = 0; idx < value.length(); idx++) {
					char ch = value.charAt(idx);
					total += ch;
				}
				
				return "" + total;
			}
			

	  		/**
	  		 * Builds a name from the function tree and, when it is longer than 15 characters,
	  		 * replaces it with the fixed prefix followed by the checksum of the full name. A call
	  		 * named COUNT whose only child is * gives just "COUNT", because AllColumns children
	  		 * are skipped.
	  		 */
	  		public static String getExpressionName(FunctionCall node)
	  		{
	  			StringBuffer buffer = new StringBuffer();
	  			appendExpressionName(node, buffer);

	  			// names longer than 15 characters are replaced by a checksum-based name
	  			String val = buffer.toString();
	  			// A name of exactly 15 characters is kept as it is.
	  			if (val.length() > 15)
	  				val = "rsbexpr" + checksum(val);
	  			
	  			
	  			return val;
	  		}

			/**
			 * Appends the node name, then each child in order. Nested function calls recurse,
			 * AllColumns children are skipped, and other children add "_" plus their escaped name
			 * or value.
			 */
			private static void appendExpressionName(FunctionCall node, StringBuffer buffer) {
				// The "_" goes in only when the buffer already holds text, so the outermost name
				// has no leading separator and each nested function name is joined with one.
				if (buffer.length() > 0)
					buffer.append("_");

				buffer.append(node.getName());

				for (QueryElement child : node.getChildren()) {
					if ((child instanceof FunctionCall))
						appendExpressionName((FunctionCall) child, buffer);
					else if (!(child instanceof AllColumns)) {
						String value = "";
						if ((child instanceof QueryNode)) {
							value = ((QueryNode) child).getName();
						} else {
							try {
								// When reading the value throws, the exception is ignored and the
								// value stays empty, so the child still adds "_" plus the escaped
								// empty text.
								value = child.getValue().asString("");
							} catch (Exception ex) {
							}
						}
						buffer.append("_" + encodeIdentifier(value));
					}
				}
			}
			
			/**
			 * Escapes a child's name or value through StringUtils.escape before it is joined into
			 * the expression name.
			 */
			private static String encodeIdentifier(String value) {

				return StringUtils.escape(value);
			}
			  
		  	/**
		  	 * Only instances of Number, such as boxed primitives and BigDecimal, count. Numeric
		  	 * text such as "12" and null both give false.
		  	 */
		  	public static boolean isNumeric(Object o)
		  	{
		  		if (o instanceof Number) 
		  			return true;
		  		
		  		return false;
		    }
		  
		  	/**
		  	 * Accepts the range of int only. Integer.parseInt does no trimming, so "12 " fails,
		  	 * and "2147483648" fails as too large.
		  	 */
		  	public static int parseInteger(String value)
		  			throws ProcessingException
		  	{
		  		int result = 0;
		  		
		  		try
		  		{
		  			// Any parse failure, including a null value, becomes a ProcessingException quoting
		  			// the value.
		  			result = Integer.parseInt(value);
		  		}
		  		catch (Exception ex)
		  		{
		  			throw new ProcessingException("rsb:parseint", "Not a valid integer [" + value + "].");
		  		}
		  		
		  		return result;
			}
		  	
		  	/**
		  	 * Same as parseInteger but over the long range, with the same error code and message
		  	 * wording.
		  	 */
		  	public static long parseLong(String value)
		  			throws ProcessingException
		  	{
		  		long result = 0;
		  		
		  		try
		  		{
		  			result = Long.parseLong(value);
		  		}
		  		catch (Exception ex)
		  		{
		  			throw new ProcessingException("rsb:parseint", "Not a valid integer [" + value + "].");
		  		}
		  		
		  		return result;
			}
	
		  	/**
		  	 * When os.name contains "WIN" in any case, the root is the AppData environment
		  	 * variable. Any other system, or a missing os.name, uses user.home plus
		  	 * "/Library/Application Support". The folder CDATA_NAME is then joined under the root,
		  	 * with a fixed provider folder beneath it.
		  	 */
		  	public static String getDataFolder()
		  	{
		  		String osName = System.getProperty("os.name");
		  		
			    if((osName != null) && osName.toUpperCase().contains("WIN"))
			    {
			    	String roamingRoot = System.getenv("AppData");
			    	
			    	return StringUtils.combinePath(roamingRoot, CDATA_NAME + java.io.File.separator + "HubSpot Data Provider");
			    }
			    // Mac / Linux
			    else
			    {
			    	String userdir = System.getProperty("user.home");
			    	
			    	return StringUtils.combinePath(userdir + "/Library/Application Support",  CDATA_NAME + java.io.File.separator + "HubSpot Data Provider");
			    }
		    }
		  	
		  	/**
		  	 * Uses the same system test and the same two roots as getDataFolder, without the
		  	 * subfolders, so the two stay in step.
		  	 */
		  	public static String getAppDataRoot()
		  	{
		  		String osName = System.getProperty("os.name");
		  		
			    if((osName != null) && osName.toUpperCase().contains("WIN"))
			    	return System.getenv("AppData");
			    else
			    	return System.getProperty("user.home") + "/Library/Application Support";
		  	}	

		  	/**
		  	 * Lower-cases the name and accepts each type with or without the "xs:" prefix; there
		  	 * is no trimming. Null gives NULL and "object" gives UNKNOWN. Empty text and unmatched
		  	 * names, "float" and "bool" among them, fall through to STRING. Date, datetime and
		  	 * time all give DATETIME.
		  	 */
		  	public static LiteralKind toDataType(String value) {
		  		if (value == null) return LiteralKind.NULL;

		  		value = value.toLowerCase();
		  		if (value.equals("int") || value.equals("xs:int") || value.equals("integer") || value.equals("xs:integer") || value.equals("int32")) return LiteralKind.NUMBER;
		  		if (value.equals("decimal") || value.equals("xs:decimal")) return LiteralKind.NUMBER;
		  		if (value.equals("time") || value.equals("xs:time")) return LiteralKind.DATETIME;
		  		if (value.equals("long") || value.equals("xs:long")) return LiteralKind.NUMBER;
		  		if (value.equals("boolean") || value.equals("xs:boolean")) return LiteralKind.BOOLEAN;
		  		if (value.equals("datetime") || value.equals("xs:datetime") || value.equals("date") || value.equals("xs:date")) return LiteralKind.DATETIME;
		  		if (value.equals("double") || value.equals("xs:double")) return LiteralKind.NUMBER;
		  		if (value.equals("object")) return LiteralKind.UNKNOWN;

		  		return LiteralKind.STRING;
		  	}

			/**
			 * Maps a Java class back to a type name: byte, short and int all give "int".
			 * java.sql.Date, Time and Timestamp give "date", "time" and "datetime". Null gives
			 * null, and any class not listed, String included, gives "string".
			 */
			public static String getTypeName(Class javaType)
			{
				if (javaType == null) return null;
				
				if (javaType.equals(int.class) || javaType.equals(Integer.class)) return "int";
				if (javaType.equals(byte.class) || javaType.equals(Byte.class)) return "int";
				if (javaType.equals(long.class) || javaType.equals(Long.class)) return "long";
				if (javaType.equals(float.class) || javaType.equals(Float.class)) return "float";
				if (javaType.equals(double.class) || javaType.equals(Double.class)) return "double";
				if (javaType.equals(java.sql.Date.class) ) return "date";
				if (javaType.equals(java.sql.Time.class) ) return "time";
				if (javaType.equals(java.sql.Timestamp.class) ) return "datetime";
				if (javaType.equals(Short.class) || javaType.equals(short.class)) return "int";
				if (javaType.equals(boolean.class) || javaType.equals(Boolean.class)) return "boolean";
				if (javaType.equals(java.math.BigDecimal.class) ) return "decimal";

				return "string";
			}
			  
		  	/**
		  	 * Unlike toDataType, empty text gives String.class, and "bool" is accepted as a
		  	 * boolean. Int, long, boolean and double map to primitive classes. Both "date" and
		  	 * "datetime" map to java.sql.Date.
		  	 */
		  	public static Class getJavaType(String value) {
		  		if (StringUtils.isNullOrEmpty(value)) return String.class;

		  		value = value.toLowerCase();
		  		if (value.equals("int") || value.equals("xs:int") || value.equals("integer") || value.equals("xs:integer") || value.equals("int32")) return int.class;
		  		if (value.equals("decimal") || value.equals("xs:decimal")) return BigDecimal.class;
		  		if (value.equals("time") || value.equals("xs:time")) return java.sql.Time.class;
		  		if (value.equals("long") || value.equals("xs:long")) return long.class;
		  		if (value.equals("boolean") || value.equals("xs:boolean") || value.equals("bool") || value.equals("xs:bool")) return boolean.class;
		  		if (value.equals("datetime") || value.equals("xs:datetime") || value.equals("date") || value.equals("xs:date")) return java.sql.Date.class;
		  		if (value.equals("double") || value.equals("xs:double")) return double.class;
		  		if (value.equals("object")) return java.lang.Object.class;

		  		return String.class;
		  	}		  
		  	


	/**
	 * Inlines parameter values into the command text. A null or empty list returns the command
	 * unchanged. Any exception in the loop, a missing parameter among them, is rethrown as a
	 * Resolver ProcessingException carrying only the message.
	 */
	public static String resolveParameters(String command, List<ParamValue> properties)
				throws ProcessingException
		{
			ParseReader reader = new ParseReader(command);

			String resolved = "";
			StringBuilder result = new StringBuilder();

			int paramIndex = 0;

			if ((properties == null) || (properties.size() <= 0)) {
				resolved = command;
				return resolved;
			}
			while (!reader.isAtEnd()) {
				try {
					Token token = reader.nextToken();
					if (token.isParameter()) {
						String name = token.text;
						if (name.startsWith("@")) name = name.substring(1);
						// paramIndex goes up on every parameter token, even one matched by name.
						// So if the third parameter's name is not in the list, it falls back to
						// list position 2.
						ParamValue prop = resolveParameter(paramIndex++, name, properties);

						int count = token.text.length();
						String remaining = reader.getRemaining();
						// Drops as many trailing characters from getRemaining as the token text
						// has, appends what is left, and then appends the value in the token's
						// place.
						remaining = remaining.substring(0, remaining.length() - count);
						result.append(remaining);

						// A null value becomes the keyword NULL, unquoted. Numbers and booleans are
						// inserted exactly as given. Every other value is wrapped in single quotes
						// with inner quotes doubled, so O'Brien becomes 'O''Brien'.
						String value = prop.getStringValue();
						if (value == null) {
							result.append("NULL");
						} else {
							if (isQuotedType(prop.getType())) {
								result.append("'");
								result.append(value.replace("'", "''"));
								result.append("'");
							} else {
								result.append(value);
							}
						}
						// advance() is called after each parameter is written; after the loop the
						// final getRemaining is appended to finish the text.
						reader.advance();
					}
				} catch (Exception e) {
					throw new ProcessingException("Resolver", e.getMessage());
				}
			}

			result.append(reader.getRemaining());

			return result.toString();
		}

		/**
		 * The java.sql.Types codes for numbers, BIT and BOOLEAN are written bare. Every other
		 * code, character, date and time types and unknown codes included, gets single quotes.
		 */
		private static boolean isQuotedType(int type) {
			switch (type) {
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.BOOLEAN:
				return false;
			}

			return true;
		}

		/**
		 * A name match, ignoring case, is tried first, and the first match in list order wins. An
		 * entry with a null name never matches, because equalsIgnoreCase(null) is false. Without a
		 * name match the position is used, and an out-of-range position throws with the index in
		 * the message, not the name.
		 */
		private static ParamValue resolveParameter(int index, String name, List<ParamValue> parameters) throws ProcessingException {
			if (name != null) {
				for (ParamValue prop : parameters) {
					if (name.equalsIgnoreCase(prop.getName())) {
						return prop;
					}
				}
			}

			if ((index > -1) && (index < parameters.size())) {
				return parameters.get(index);
			}
			throw new ProcessingException("Resolver", ErrorMessages.format("Parameter {0} was not found in the parameter collection.", new Object[] { Integer.valueOf(index) }));
		}

		/**
		 * Only direct children are checked, not nested calls. Each child that is a FunctionCall
		 * with the given name, ignoring case, adds its alias, null included, in child order. The
		 * list is empty when none match.
		 */
		public static List<String> getAliasesFor(String function, ElementBase query)
		{
			List<String> result = new ArrayList<String>();

			for (QueryNode node : query.getChildren()) {
				if (((node instanceof FunctionCall)) && 
					(StringUtils.equalsIgnoreCase(node.getName(), function))) {
					result.add(node.getAlias());
				}
			}

			return result;
		}

		/**
		 * Every property named in headers gets the same value. A null dateStr sets nothing; a null
		 * headers list with a non-null dateStr throws NullPointerException.
		 */
		public static void applyHeaders(List<String> headers, String dateStr, Notification opts)
				throws ProcessingException
		{
			if (dateStr == null) return ;

			for (String key : headers) {
				opts.setProperty(key, dateStr);
			}
		}

		/**
		 * A setting that is null or empty throws an exception naming the property; otherwise
		 * nothing happens.
		 */
		public static void checkRequiredProperty(ConnectionConfig config, String propertyName)
				throws ProcessingException
		{
			if (StringUtils.isNullOrEmpty(config.getSetting(propertyName))) {
				throw ErrorMessages.exception("Connection", "The connection propety '{0}' must be specified.", new Object[] { propertyName });
			}
		}
		
		  /**
		   * Defaults catalog and schema to null.
		   */
		  public static PropertyDefinition[] listColumns(ActionContext resp, String tableName)
				    throws ProcessingException
				  {
				    return listColumns(resp, null, null, tableName);
				  }

				  public static PropertyDefinition[] listColumns(ActionContext resp, String catalog, String schema, String tableName)
				    throws ProcessingException
				  {
				    // The Database is taken from the context's "connection" attribute and passed
				    // on as a ConnectionConfig.
				    Database db = (Database)resp.getAttribute("connection");
				    return listColumns(db, catalog, schema, tableName);
				  }

				  public static PropertyDefinition[] listColumns(ConnectionConfig db, String tableName)
				    throws ProcessingException
				  {
				    return listColumns(db, null, null, tableName);
				  }

				  /**
				   * Any exception from getColumns becomes a ProcessingException holding the full
				   * stack-trace text. A null or empty result throws "table not found", so callers
				   * never get an empty array. That throw sits outside the try and is not wrapped a
				   * second time.
				   */
				  public static PropertyDefinition[] listColumns(ConnectionConfig db, String catalog, String schema, String tableName)
				    throws ProcessingException
				  {
				    PropertyDefinition[] columns = null;
				    try
				    {
				      columns = db.getColumns(catalog, schema, tableName);
				    }
				    catch (Exception e) {
				      throw new ProcessingException("ListColumns", StringUtils.stackTraceOf(e));
				    }
				    if ((columns == null) || (columns.length == 0)) {
				      throw ErrorMessages.exception("ListColumns", "A table could not be found that matches {0}.", new Object[] { tableName });
				    }
				    return columns;
				  }
				  
				  
				  /**
				   * Each getColumnTable overload wraps the listColumns result in a PropertyMap, so
				   * it throws the same errors.
				   */
				  public static PropertyMap getColumnTable(ActionContext resp, String tableName) throws ProcessingException
				  {
				    return getColumnTable(resp, null, null, tableName);
				  }

				  public static PropertyMap getColumnTable(ActionContext resp, String catalog, String schema, String tableName) throws ProcessingException
				  {
				    Database db = (Database)resp.getAttribute("connection");
				    return getColumnTable(db, catalog, schema, tableName);
				  }

				  public static PropertyMap getColumnTable(ConnectionConfig db, String tableName) throws ProcessingException
				  {
				    return getColumnTable(db, null, null, tableName);
				  }

				  public static PropertyMap getColumnTable(ConnectionConfig db, String catalog, String schema, String tableName) throws ProcessingException
				  {
				    return new PropertyMap(listColumns(db, catalog, schema, tableName));
				  }


		/**
		 * Looks up a table with null catalog and schema, without native metadata.
		 */
		public static TableMetadata listTables(ActionContext resp, String tableName, boolean includeViews)
				throws ProcessingException
		{
			ConnectionConfig source = (ConnectionConfig) resp.getAttribute("connection");

			return listTables(source, null, null, tableName, includeViews, false);
		}

		/**
		 * With nativeMetadata, db must be a Database, and the table and view details are asked for
		 * by name directly; those calls sit outside the try, so their exceptions are not wrapped.
		 * Otherwise every table, and every view when includeViews is set, in the catalog and
		 * schema is listed and then searched by name. An empty catalog stands in for views when
		 * they are excluded.
		 */
		public static TableMetadata listTables(ConnectionConfig db, String catalog, String schema, String tableName, boolean includeViews, boolean nativeMetadata)
				throws ProcessingException
		{
			TableCatalog tables = new TableCatalog(); TableCatalog views = new TableCatalog();

			if (nativeMetadata)
			{
				Database nativeDb = (Database) db;
				tables = nativeDb.getTableDetails(catalog, schema, tableName, true);
				views = includeViews ? nativeDb.getViewDetails(catalog, schema, tableName, true) : new TableCatalog();
			}
			else {
				try {
					tables = new TableCatalog(db.getTables(catalog, schema));
					views = includeViews ? new TableCatalog(db.getViews(catalog, schema)) : new TableCatalog();
				} catch (Exception e) {
					throw new ProcessingException("ListTables", StringUtils.stackTraceOf(e));
				}
			}

			// Not found means absent from tables and either views are excluded or it is absent
			// from views too. A name present in both throws the multiple-tables error.
			if ((!tables.contains(tableName)) && ((!includeViews) || (!views.contains(tableName)))) {
				throw ErrorMessages.exception("ListTables", "A table could not be found that matches {0}.", new Object[] { tableName });
			}
			if ((tables.contains(tableName)) && (views.contains(tableName))) {
				throw ErrorMessages.exception("ListTables", "Only one table was requested, yet information for multiple tables was returned when searching for {0}", new Object[] { tableName });
			}

			// After the two checks the name is in exactly one catalog, and this returns its entry.
			return tables.contains(tableName) ? tables.get(tableName) : views.get(tableName);
		}
		
		 /**
		  * A null or empty map returns null without a lookup. A lookup that throws becomes an
		  * "unrecognized column" error naming the map's first table. A lookup that returns null is
		  * passed back as null.
		  */
		 public static PropertyDefinition findColumnByName(String expand, PropertyMap columns)
				    throws ProcessingException
				  {
				    PropertyDefinition column = null;
				    try {
				      if (columns != null) {
				        if (!columns.isEmpty()) {
				          column = columns.getProperty(expand);
				        }
				      }
				    } catch (Exception e) {
				      throw ErrorMessages.exception("SQLParser", "Unrecognized column [{0}] in query for table [{1}].", new Object[] { expand, columns.getTableName(0) });
				    }
				    return column;
				  }
		 

		 
		  /**
		   * The operand's type is set to COLUMN even when the column is not found; in that case
		   * its property and value are left as they were. When found, the value is the column's
		   * alias for tableAlias if that is non-empty, otherwise the column's own name. The same
		   * operand object is returned.
		   */
		  public static Operand populateColumnOperand(PropertyReference left, Operand leftOperand, PropertyMap columns, String tableAlias)
				    throws ProcessingException
				  {
				    leftOperand.setType(OperandType.COLUMN);
				    PropertyDefinition leftCol = findColumnByName(left.getName(), columns);
				    if (leftCol != null) {
				      leftOperand.setProperty(leftCol);
				      String leftName = "";
				      if (!StringUtils.isNullOrEmpty(tableAlias)) {
				        leftName = leftCol.getAlias(tableAlias);
				      }
				      if (StringUtils.isNullOrEmpty(leftName)) {
				        leftName = leftCol.getName();
				      }
				      leftOperand.setValue(leftName);
				    }
				    return leftOperand;
				  }

				  /**
				   * STRING, DATETIME, NUMBER and BOOLEAN literals set the matching type. Any other
				   * kind leaves the type as it was. The value is read first; a NULL literal then
				   * overwrites both the type and the value.
				   */
				  public static Operand populateParameterOperand(ValueNode right, Operand rightOperand)
				  {
				    Literal literal = right.getLiteral();
				    if (literal.getKind() == LiteralKind.STRING) {
				      rightOperand.setType(OperandType.STRING);
				    }
				    if (literal.getKind() == LiteralKind.DATETIME) {
				      rightOperand.setType(OperandType.DATETIME);
				    }
				    else if (literal.getKind() == LiteralKind.NUMBER) {
				      rightOperand.setType(OperandType.NUMBER);
				    }
				    else if (literal.getKind() == LiteralKind.BOOLEAN) {
				      rightOperand.setType(OperandType.BOOLEAN);
				    }
				    rightOperand.setValue(literal.getValue(null));
				    if (literal.getKind() == LiteralKind.NULL)
				    {
				      rightOperand.setType(OperandType.NULL);
				      rightOperand.setValue(null); }
				    return rightOperand;
				  }

				  /**
				   * Each element is read as text with empty text as the default. Elements whose
				   * value throws are silently dropped, so the list can be shorter than the input.
				   * The operand's type is not changed here.
				   */
				  public static Operand populateListOperand(ValueList right, Operand rightOperand)
				  {
				    List values = new ArrayList();
				    for (QueryElement element : right.getValues()) {
				      try {
				        values.add(element.getValue().asString(""));
				      }
				      catch (Exception localException) {
				      }
				    }
				    rightOperand.setValues(values);
				    return rightOperand;
				  }

				  /**
				   * True only for >, <, >=, <= and =; any other operator gives false.
				   */
				  public static boolean isComparisonOperator(ComparisonOperator comp)
				  {
				    return (comp == ComparisonOperator.BIGGER) || (comp == ComparisonOperator.SMALLER) || (comp == ComparisonOperator.BIGGER_EQUAL) || (comp == ComparisonOperator.SMALLER_EQUAL) || (comp == ComparisonOperator.EQUAL);
				  }

				  /**
				   * A single URL is wrapped in an array, with useRequired and throwError both
				   * true.
				   */
				  public static String replaceUrlPlaceholders(List<UrlParam> urlParms, String url) throws ProcessingException {
				    return replaceUrlPlaceholders(urlParms, new String[] { url }, true, true);
				  }

				  public static String replaceUrlPlaceholders(List<UrlParam> urlParms, String[] urls) throws ProcessingException {
				    return replaceUrlPlaceholders(urlParms, urls, true, true);
				  }

				  /**
				   * The third argument goes into the throwError position, and useRequired is fixed
				   * to true.
				   */
				  public static String replaceUrlPlaceholders(List<UrlParam> urlParms, String[] urls, boolean useRequired) throws ProcessingException {
				    return replaceUrlPlaceholders(urlParms, urls, true, useRequired);
				  }

				  /**
				   * replaceRequired is always passed as false.
				   */
				  public static String replaceUrlPlaceholders(List<UrlParam> urlParms, String[] urls, boolean useRequired, boolean throwError) throws ProcessingException {
				    return replaceUrlPlaceholders(urlParms, urls, useRequired, throwError, false);
				  }

				  /**
				   * Tries the URLs from most to fewest placeholders and returns the first one left
				   * with no braces at all. That resets urlParmsIn to the parameters it did not
				   * use. With urls ["/a/{id}", "/a"]: id=7 gives "/a/7" and removes id from the
				   * list; with no parameters, "/a/{id}" keeps its brace, so "/a" is returned. The
				   * urls array is reordered in place.
				   */
				  public static String replaceUrlPlaceholders(List<UrlParam> urlParmsIn, String[] urls, boolean useRequired, boolean throwError, boolean replaceRequired) throws ProcessingException
				  {
				    String url = "";
				    List tempParms = new ArrayList();

				    // An exchange sort on the count of '{' in each URL, highest first, that swaps
				    // entries in the caller's array.
				    for (int i = 0; i < urls.length; i++) {
				      for (int j = i + 1; j < urls.length; j++) {
				        int count1 = 0; int count2 = 0;
				        for (int h = 0; h < urls[i].length(); h++)
				        if (urls[i].charAt(h) == '{') count1++;
				        for (int h = 0; h < urls[j].length(); h++)
				          if (urls[j].charAt(h) == '{') count2++;
				        if (count2 > count1) {
				          String temp = urls[i];
				          urls[i] = urls[j];
				          urls[j] = temp;
				        }
				      }
				    }
				    for (int i = 0; i < urls.length; i++) {
				      tempParms = new ArrayList();
				      url = urls[i];
				      for (int j = 0; j < urlParmsIn.size(); j++) {
				        UrlParam parm = urlParmsIn.get(j);
				        String name = useRequired ? parm.name : parm.alias;
				        // Placeholder names are lower-cased but the URL is not, so only lower-case
				        // placeholders in the template can match. Values are URL-encoded before
				        // they are inserted.
				        String searchString = "{" + name.toLowerCase() + "}";
				        if (url.contains(searchString)) {
				          url = url.replace(searchString, StringUtils.urlEncode(parm.value));
				        }
				        else {
				          tempParms.add(parm);
				        }
				      }

				      // The first URL with neither brace left is chosen; when none qualifies, url
				      // holds the last one tried, the one with the fewest placeholders, and
				      // urlParmsIn is left unchanged.
				      if ((url.indexOf('{') == -1) && (url.indexOf('}') == -1)) {
				        urlParmsIn.clear();
				        urlParmsIn.addAll(tempParms);
				        break;
				      }
				    }

				    // An error is built only when the URL still has both '{' and '}' and
				    // throwError is set; buildRequiredError throws when it finds any placeholder.
				    if ((url.indexOf('{') != -1) && (url.indexOf('}') != -1) && (throwError)) {
				      url = buildRequiredError(urls);
				    }

				    return url;
				  }

				  public static String buildRequiredError(String url) throws ProcessingException {
				    return buildRequiredError(new String[] { url });
				  }

				  /**
				   * Walks the URLs from last to first, upper-casing the placeholders, joining
				   * those of one URL with " and " and separating URLs with ", or ". For
				   * ["/a/{id}/{x}", "/b/{id}"] the message reads "At least ID, or ID and X should
				   * be specified in this SQL statement." It throws with code "500" when any
				   * placeholder was found, otherwise it returns empty text.
				   */
				  public static String buildRequiredError(String[] query) throws ProcessingException {
				    Boolean required = Boolean.valueOf(false);
				    ArrayList missing = null;
				    StringBuilder sb = new StringBuilder();
				    sb.append("At least ");
				    for (int i = query.length - 1; i >= 0; i--) {
				      missing = extractBetween(query[i], "{", "}");
				      for (int j = 0; j < missing.size(); j++) {
				        required = Boolean.valueOf(true);
				        sb.append(((String)missing.get(j)).toUpperCase());
				        if (j < missing.size() - 1) sb.append(" and ");
				      }
				      if (i > 0) sb.append(", or ");
				    }
				    sb.append(" should be specified in this SQL statement.");
				    if (required.booleanValue()) {
				      throw new ProcessingException("500", sb.toString());
				    }
				    return "";
				  }

				  /**
				   * Collects the text between each left marker and the next right marker,
				   * searching on from the last right marker: "a{x}b{y}" gives [x, y], and "{a{b}"
				   * gives "a{b". An unclosed last marker is ignored. Null or empty arguments give
				   * null, not an empty list.
				   */
				  private static ArrayList<String> extractBetween(String input, String leftInput, String rightInput) {
				    ArrayList output = null;
				    if ((!StringUtils.isNullOrEmpty(input)) && (!StringUtils.isNullOrEmpty(leftInput)) && (!StringUtils.isNullOrEmpty(rightInput))) {
				      output = new ArrayList();

				      int idx = 0;
				      int edx = 0;

				      while ((idx > -1) && (edx > -1)) {
				        idx = input.indexOf(leftInput, edx);
				        if (idx <= -1) break;
				        edx = input.indexOf(rightInput, idx);
				        if (edx <= -1) break;
				        output.add(input.substring(idx + leftInput.length(), edx));
				      }
				    }
				    return output;
				  }

				  public static String buildQueryString(List<UrlParam> params)
				  {
				    return buildQueryString(params, true);
				  }

				  /**
				   * An empty list gives empty text; otherwise it returns "?" followed by
				   * name=value pairs joined with "&", with no trailing "&". Names are never
				   * encoded; values are URL-encoded only when encode is true.
				   */
				  public static String buildQueryString(List<UrlParam> params, boolean encode) {
				    String url = "";
				    int end = params.size();
				    if (end > 0) url = url + "?";
				    for (int i = 0; i < end; i++) {
				      String append = params.get(i).name + "=" + (encode ? StringUtils.urlEncode(params.get(i).value) : params.get(i).value);

				      append = i == end - 1 ? append : new StringBuilder().append(append).append("&").toString();
				      url = url + append;
				    }
				    return url;
				  }

				  public static void applyColumnProperty(PropertyDefinition column, Notification opts, String key, String nameName, String nameValue) throws ProcessingException {
				    applyColumnProperty(column, opts, key, nameName, nameValue, "");
				  }

				  /**
				   * Columns with no alias under key are skipped. Otherwise nameName gets the idx1x
				   * prefix plus the alias, and nameValue gets the column's own name.
				   */
				  public static void applyColumnProperty(PropertyDefinition column, Notification opts, String key, String nameName, String nameValue, String idx1x) throws ProcessingException
				  {
				    String colName = column.getAlias(key);
				    if (!StringUtils.isNullOrEmpty(colName)) {
				      opts.setProperty(nameName, idx1x + colName);
				      opts.setProperty(nameValue, column.getName());
				    }
				  }

				  /**
				   * For each column, records the alias mapping under assemblyKey and sets the
				   * properties under storageKey. Any exception stops the loop quietly, and what
				   * was already done stays.
				   */
				  public static void applyTableColumns(PropertyMap columns, Notification opts, Hashtable columnNames, String assemblyKey, String storageKey, String nameName, String nameValue)
				  {
				    try {
				      PropertyDefinition[] colArray = columns.getProperties();

				      for (PropertyDefinition column : colArray) {
				        putColumnAlias(assemblyKey, columnNames, column);
				        applyColumnProperty(column, opts, storageKey, nameName, nameValue);
				      }
				    }
				    catch (Exception localException) {
				    }
				  }

				  /**
				   * Maps the lower-cased alias to the column name only when the alias is non-empty
				   * and differs from the name ignoring case. Alias "First Name" on column
				   * "firstname" stores "first name" to "firstname". A later column with the same
				   * lower-cased alias replaces the earlier entry.
				   */
				  public static void putColumnAlias(String assemblyKey, Hashtable columnNames, PropertyDefinition column) {
				    String key = column.getName();
				    if (!StringUtils.isNullOrEmpty(column.getAlias(assemblyKey))) {
				      String value = column.getAlias(assemblyKey);
				      if (!StringUtils.equalsIgnoreCase(value, key))
				        columnNames.put(value.toLowerCase(), key);
				    }
				  }

				  public static void collectColumnNames(PropertyMap columns, ActionContext resp, String key, Vector<String[]> pseudoNames)
				    throws ProcessingException
				  {
				    PropertyDefinition[] colArray = columns.getProperties();

				    for (PropertyDefinition column : colArray)
				      collectColumnName(column, resp, key, pseudoNames);
				  }

				  /**
				   * A pair [name, display name] is added only when the column has a non-empty
				   * alias under key and the context gives it a non-empty display name.
				   */
				  public static void collectColumnName(PropertyDefinition column, ActionContext resp, String key, Vector<String[]> pseudoNames)
				    throws ProcessingException
				  {
				    if ((!StringUtils.isNullOrEmpty(column.getAlias(key))) && (!StringUtils.isNullOrEmpty(resp.getDisplayName(column.getName()))))
				      pseudoNames.add(new String[] { column.getName(), resp.getDisplayName(column.getName()) });
				  }

				  /**
				   * Handles column against parameter, column against list, and parameter against
				   * column; in each case the column goes into lOperand. Returns the operator that
				   * compares lOperand with rOperand, compOp turned round when the parameter is on
				   * the left, or null unless both operands got a type other than UNKNOWN.
				   */
				  public static ComparisonOperator evaluateComparison(ComparisonFilter comp, Operand lOperand, Operand rOperand, PropertyMap columns, ComparisonOperator compOp, String key)
				    throws ProcessingException
				  {
				    // With a column on the left, the operator is kept as written.
				    if ((comp.getLeft() instanceof PropertyReference) && ((comp.getRight() instanceof ValueNode)))
				    {
				      populateColumnOperand((PropertyReference)comp.getLeft(), lOperand, columns, key);
				      populateParameterOperand((ValueNode)comp.getRight(), rOperand);
				    }
				    else if ((comp.getLeft() instanceof PropertyReference) && ((comp.getRight() instanceof ValueList)))
				    {
				      populateColumnOperand((PropertyReference)comp.getLeft(), lOperand, columns, key);
				      populateListOperand((ValueList)comp.getRight(), rOperand);
				    }
				    else if ((comp.getRight() instanceof PropertyReference) && ((comp.getLeft() instanceof ValueNode)))
				    {
				      populateColumnOperand((PropertyReference)comp.getRight(), lOperand, columns, key);
				      populateParameterOperand((ValueNode)comp.getLeft(), rOperand);
				      // With the value on the left, the operator is turned round so that it reads
				      // from the column: 5 < price becomes price > 5. When none of the three
				      // shapes match, such as column against column, both operands are left
				      // untouched.
				      compOp = flipComparison(compOp);
				    }
				    return (lOperand.getType() != OperandType.UNKNOWN) && (rOperand.getType() != OperandType.UNKNOWN) ? compOp : null;
				  }

				  /**
				   * Returns the constant's name as text; a null or unlisted type gives empty text.
				   */
				  public static String getQueryTypeName(QueryType queryType) {
				    if (queryType == QueryType.UNPARSED)
				      return "UNPARSED";
				    if (queryType == QueryType.SELECT)
				      return "SELECT";
				    if (queryType == QueryType.SELECTINTO)
				      return "SELECTINTO";
				    if (queryType == QueryType.DELETE)
				      return "DELETE";
				    if (queryType == QueryType.INSERT)
				      return "INSERT";
				    if (queryType == QueryType.UPSERT)
				      return "UPSERT";
				    if (queryType == QueryType.UPDATE)
				      return "UPDATE";
				    if (queryType == QueryType.CACHE)
				      return "CACHE";
				    if (queryType == QueryType.CHECKCACHE)
				      return "CHECKCACHE";
				    if (queryType == QueryType.REPLICATE)
				      return "REPLICATE";
				    if (queryType == QueryType.KILL)
				      return "KILL";
				    if (queryType == QueryType.GETDELETED)
				      return "GETDELETED";
				    if (queryType == QueryType.METAQUERY)
				      return "METAQUERY";
				    if (queryType == QueryType.MEMORYQUERY)
				      return "MEMORYQUERY";
				    if (queryType == QueryType.LOADMEMORYQUERY)
				      return "LOADMEMORYQUERY";
				    if (queryType == QueryType.QUERYCACHE)
				      return "QUERYCACHE";
				    if (queryType == QueryType.RESET)
				      return "RESET";
				    if (queryType == QueryType.EXEC)
				      return "EXEC";
				    if (queryType == QueryType.CALL)
				      return "CALL";
				    if (queryType == QueryType.CREATE)
				      return "CREATE";
				    if (queryType == QueryType.DROP)
				      return "DROP";
				    if (queryType == QueryType.COMMIT)
				      return "COMMIT";
				    if (queryType == QueryType.XML)
				      return "XML";
				    if (queryType == QueryType.ALTERTABLE) {
				      return "ALTERTABLE";
				    }
				    if (queryType == QueryType.UNKNOWNORSP) {
				      return "UNKNOWNORSP";
				    }
				    return "";
				  }

				  /**
				   * Swaps > with < and >= with <=; = and every other operator come back unchanged.
				   */
				  public static ComparisonOperator flipComparison(ComparisonOperator compOp)
				  {
				    if (compOp == ComparisonOperator.BIGGER)
				      return ComparisonOperator.SMALLER;
				    if (compOp == ComparisonOperator.SMALLER)
				      return ComparisonOperator.BIGGER;
				    if (compOp == ComparisonOperator.BIGGER_EQUAL)
				      return ComparisonOperator.SMALLER_EQUAL;
				    if (compOp == ComparisonOperator.SMALLER_EQUAL)
				      return ComparisonOperator.BIGGER_EQUAL;
				    return compOp;
				  }

	
	// Builds an RSBScript for a table: its attributes followed by the method scripts.
	public static String buildRsbScript(TableMetadata tableInfo, PropertyDefinition[] columns, String getFile, String postFile, String putFile, String deleteFile, String getDeletedFile)
	{
		String tableName = StringUtils.escape(tableInfo.getName());

		// Additional fields or properties beyond those offically supported.
		StringBuilder attribute = new StringBuilder();
		// The table's "other:" attributes must be turned into text in the header line below before
		// the column loop. buildAttributeXml clears and refills the same builder for each column.
		appendOtherAttributes(tableInfo, attribute); // reset the build and write all of the other attributes 

		// Attr part
		StringBuilder newRsb = new StringBuilder(columns.length * 200);
		newRsb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\r\n");
		newRsb.append("  <rsb:info title=\"" + tableName + "\" description=\"" + StringUtils.escapeAttr(tableInfo.getDescription()) + "\"" + attribute.toString() + ">\r\n");

		for (PropertyDefinition column : columns) {
			// Each column becomes one indented attr line ending in CRLF.
			newRsb.append("    " + buildAttributeXml(column, tableInfo.getType(), attribute) + "\r\n");
		}

		newRsb.append("\r\n    <input name=\"Rows@Next\"            desc=\"Identifier for the next page of results. Do not set this value manually.\" />\r\n" );
		newRsb.append("  </rsb:info>\r\n\r\n");

		// SELECT script
		newRsb.append(buildMethodScript("GET", getFile));
		// Other scripts
		
		if (!StringUtils.equalsIgnoreCase(tableInfo.getType(), "VIEW"))
		{
			// Only tables, compared to "VIEW" without case, get the POST, MERGE, DELETE and
			// GETDELETED blocks; views get GET alone. A null or empty file name leaves its block
			// out, because buildMethodScript returns empty text.
			newRsb.append(buildMethodScript("POST", postFile));
			newRsb.append(buildMethodScript("MERGE", putFile));
			newRsb.append(buildMethodScript("DELETE", deleteFile));

			newRsb.append(buildMethodScript("GETDELETED", getDeletedFile));
		}

		newRsb.append("</rsb:script>");

		return newRsb.toString();
	}

	/// <summary>Build an XML attribute definition given a Column.</summary>
	/// <param name="column">A PropertyDefinition object.</param>
	/// <param name="otherAttrs">A StringBuilder containing any "other:" attributes.</param>
	/// <returns>An attr definition for an RSB script</returns>
	private static String buildAttributeXml(PropertyDefinition column, String attrType, StringBuilder otherAttrs)
	{
		String dataType = XsTypeMapper.toXsType(column.getDataType());
		String isKey = column.isKey() ? " key=\"true\"" : "";
		// This value is always empty, so the fourth slot of the format writes nothing. The
		// readonly attribute comes through the sixth slot instead.
		String isReadOnly = "";

		String colSize = buildColumnSizeAttr(column);

		String readonly = buildReadonlyAttr(column, attrType);

		// The builder is cleared first, so each attr line carries only its own column's "other:"
		// attributes and none left from the one before.
		appendOtherAttributes(column, otherAttrs);// reset the build and write all of the other attributes 

		String ret = String.format("<attr name=\"%1$s\" xs:type=\"%2$s\"%3$s%4$s%5$s%6$s description=\"%7$s\"%8$s/>",
				StringUtils.escape(column.getName()), dataType, isKey, isReadOnly, colSize, readonly, StringUtils.escapeAttr(column.getDescription()), otherAttrs.toString());

		return ret;
	}

	/// <summary>
	/// Build the columnsize attribute.
	/// </summary>
	/// <param name="column">A PropertyDefinition object.</param>
	private static String buildColumnSizeAttr(PropertyDefinition column)
	{
		// no columnsize for these types
		String colSize = "";
		// Integer, date, timestamp and boolean types get no size. DECIMAL, DOUBLE and FLOAT get
		// precision and scale: precision 10 and scale 2 give ` columnsize="10"  scale="2"`. Every
		// other type, such as VARCHAR, TIME, REAL or NUMERIC, gets columnsize only.
		if (column.getDataType() == Types.BIGINT ||
				column.getDataType() == Types.DATE ||
				column.getDataType() == Types.TIMESTAMP ||
				column.getDataType() == Types.BOOLEAN ||
				column.getDataType() == Types.INTEGER ||
				column.getDataType() == Types.SMALLINT ||
				column.getDataType() == Types.TINYINT)
			colSize = "";
		else if (column.getDataType() == Types.DECIMAL ||
				column.getDataType() == Types.DOUBLE ||
				column.getDataType() == Types.FLOAT)  // types with precision and scale
			colSize = " columnsize=\"" + column.getPrecision() + "\"  scale=\"" + column.getScale() + "\"";
		else // other types
			colSize = " columnsize=\"" + column.getColumnSize() + "\"";

		return colSize;
	}
	/// <summary>
	/// Set the readonly property for the Column.
	/// </summary>
	/// <param name="column">A PropertyDefinition object.</param>
	/// <param name="attrType">The table type, VIEW, or TABLE.</param>
	private static String buildReadonlyAttr(PropertyDefinition column, String attrType)
	{
		String readonly = "";

		// Views get no readonly attribute at all; table columns always get readonly set explicitly
		// to true or false.
		if (!StringUtils.equalsIgnoreCase(attrType, "VIEW")) {
			if (column.isReadOnly())
				readonly = " readonly=\"true\"";
			else
				readonly = " readonly=\"false\"";
		}

		return readonly;
	}

	/// <summary> Build a string for all of the fields with a name beginning with "other:"</summary>
	/// <param name="column">A PropertyDefinition object.</param>
	/// <param name="otherAttrs">A StringBuilder containing any "other:" attributes.</param>
	private static void appendOtherAttributes(PropertyDefinition column, StringBuilder otherAttrs) {

		otherAttrs.setLength(0);//reset

		// The "other:" prefix is matched without case, and the key is written in lower case with
		// its value escaped, so "Other:Foo" becomes ` other:foo="..."`. Order follows the keys
		// enumeration. Each value is cast to String, so a value of another type throws
		// ClassCastException.
		Enumeration en = column.getOtherAttributes().keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if (key.toLowerCase().startsWith("other:")) {
				String val = (String) column.getOtherAttributes().get(key);
				otherAttrs.append(" " + key.toLowerCase() + "=\"" + StringUtils.escapeAttr(val) + "\"");
			}
		}
	}

	/// <summary> Build a string for all of the table attributes with a name beginning with "other:"</summary>
	/// <param name="tableInfo">A TableMetadata object.</param>
	/// <param name="otherAttrs">A StringBuilder containing any "other:" attributes.</param>
	private static void appendOtherAttributes(TableMetadata tableInfo, StringBuilder otherAttrs) {

		otherAttrs.setLength(0);//reset

		// Table attributes follow the same rules as column attributes: a case-insensitive "other:"
		// prefix, a lower-cased key and an escaped value.
		Enumeration en = tableInfo.getAttributes().keys();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			if (key.toLowerCase().startsWith("other:")) {
				String val = (String) tableInfo.getAttributes().get(key);
				otherAttrs.append(" " + key.toLowerCase() + "=\"" + StringUtils.escapeAttr(val) + "\"");
			}
		}
	}

	/**
	 * Returns empty text when the method or the op name is null or empty. Otherwise it returns one
	 * script block for that method, whose call to the named op wraps a push, framed by CRLF line
	 * ends.
	 */
	private static String buildMethodScript(String method, String select_func)  {
		String scriptText = "";
		if (StringUtils.isNullOrEmpty(method) || StringUtils.isNullOrEmpty(select_func)) return scriptText;

		String template = "\r\n  <rsb:script method=\"%1$s\">\r\n    <rsb:call op=\"%2$s\">\r\n      <rsb:push/>\r\n    </rsb:call>\r\n  </rsb:script>\r\n";

		scriptText = String.format(template, method, select_func);

		return scriptText;
	}	  	
	  
	  	/**
	  	 * populateColumnOperand sets COLUMN, and populateParameterOperand sets STRING, DATETIME,
	  	 * NUMBER, BOOLEAN or NULL. evaluateComparison reads UNKNOWN as an operand that was never
	  	 * filled.
	  	 */
	  	public enum OperandType
		{
			STRING, DATETIME, NUMBER, BOOLEAN, FORMULA, COLUMN, PSEUDOCOLUMN, LIST, NULL, UNKNOWN
		};

	}
