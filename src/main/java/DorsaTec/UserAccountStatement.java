package DorsaTec;

import java.util.ArrayList;

/**Represents a user account statement, such as
 * "CREATE USER/RENAME USER/SET PASSWORD/GRANT ..."
 * 
 * Currently none of the statements are validated to ensure that they make sense, 
 * and there in no macro expansion.*/
class UserAccountStatement extends ElementBase
{
	/**
	 * The constructor only checks the keyword and sets neither field, so such an instance reports
	 * a null type and zero params.
	 */
	private String statementType;
	private String[] params;
	
	/**Construct a new instance of this class of object.*/
	public UserAccountStatement(ParseReader reader, ParseContext context) throws Exception
	{
		//Delegate to the base class
		super(context);
		
		//Fetch the current token from the stream
		Token t = reader.current();

		//What is the statement type?
		if (t.equals("LOCK"))
		{
			//Do nothing
		}
		else if (t.equals("COMMIT"))
		{
			//Do nothing
		}
		else if (t.equals("ROLLBACK"))
		{
			//Do nothing
		}
		else if (t.equals("UNLOCK"))
		{
			//Do nothing.
		}
		else
			throw Messages.error("Macro", "Unrecognized keyword: '{0}'.", new Object[] {t.text});
	}
	
	/**
	 * Visiting does nothing for this statement.
	 */
	@Override
	public void accept(ElementVisitor macroVisitor) throws Exception
	{
	}
	
	/**Construct a new instance of this class of object.*/
	private UserAccountStatement()
	{
		// Used only by clone; the null context is replaced by copyFrom.
		super(null);
	}
	
	/**Create a copy of this object.*/
	@Override
	public Object clone()
	{
		//Create a copy of this object
		UserAccountStatement clone = new UserAccountStatement();
		clone.copyFrom(this);

		return clone;
	}
	
	/**Assigns the value of the input parameter to this object.
	 * @param eb the object to set as the value of this object*/
	@Override
	protected void copyFrom(ElementBase eb)
	{
		//Call the base class
		super.copyFrom(eb);

		//Cast to correct type
		UserAccountStatement uas = (UserAccountStatement)eb;

		//Assign values
		this.statementType = uas.statementType;
		// The params array is shared, not copied, so a clone and its source see the same elements.
		this.params = uas.params;
	}
	
	/**Parses a SET PASSWORD for statement.*/
	private void parseSetPassword(ParseReader reader) throws Exception
	{
		//Identify the statement for future inspection
		statementType = "SET PASSWORD";

		//E.g. SET PASSWORD FOR user = PASSWORD('secret')
		//Accept the FOR keyword and skip the following token
		reader.accept("FOR");
		// The token after FOR is skipped, not stored.
		reader.next();

		//Get the following key word
		Token t = reader.next();

		//Create params
		params = new String[2];

		//What is the following keyword?
		if (t.equals("PASSWORD"))
		{
			//Set the first param to 'PASSWORD'
			params[0] = "PASSWORD";

			//Accept the opening bracket
			reader.accept("(");

			//Fetch and remember the password
			params[1] = reader.next().text;

			//Accept the closing bracket
			reader.accept(")");
		}
		else if (t.equals("OLD_PASSWORD"))
		{
			//Set the first param to 'OLD_PASSWORD'
			params[0] = "OLD_PASSWORD";

			//Accept the opening bracket
			reader.accept("(");

			//Fetch and remember the password
			params[1] = reader.next().text;

			//Accept the closing bracket
			reader.accept(")");
		}
		else
		{
			//Remember this password
			params[0] = "";
			// With no PASSWORD or OLD_PASSWORD wrapper, params[0] is "" and params[1] is the raw
			// token.
			params[1] = t.text;
		}
	}
	
	/**Parses a RENAME USER statement.*/
	private void parseRenameUser(ParseReader reader) throws Exception
	{
		//Identify the statement for future inspection
		statementType = "RENAME USER";

		//RENAME USER 'olduser'@'localhost' TO 'newuser'@'%';
		//Create a list to hold the new user names
		ArrayList<String> listUsers = new ArrayList<String>();

		//Scan until we reach the end
		while(!reader.isAtEnd())
		{
			//Parse the original user name
			String[] original = parseUserHost(reader);

			//Add the user/host name to the list
			listUsers.add(original[0] + "@" + original[1]);
			
			//Accept the "TO"
			reader.accept("TO");

			//Skip the following token
			reader.next();

			//Parse the new name
			String[] newName = parseUserHost(reader);

			//Add the user/host name to the list
			listUsers.add(newName[0] + "@" + newName[1]);
		}

		//Move the user names to the parameters
		params = listUsers.toArray(new String[0]);
	}
	
	/**Parses a CREATE USER statement.*/
	private void parseCreateUser(ParseReader reader) throws Exception
	{
		//Identify the statement for future inspection
		statementType = "CREATE USER";
		// Layout: [0] user, [1] host, [2] the value after IDENTIFIED BY, [3] the value after
		// IDENTIFIED BY PASSWORD. The slot not reached stays null, and empty text is stored as
		// null.
		params = new String[4];
		
		//CREATE USER 'user'@'localhost' IDENTIFIED BY PASSWORD '<hash>'

		//Get the 'USER' keyword
		Token t = reader.next();

		//Parse the user and host
		String[] userHost = parseUserHost(reader);

		//Store the user and host
		params[0] = userHost[0];
		params[1] = userHost[1];

		//Try accepting identified
		t = reader.next();
		// Without IDENTIFIED only the user and host are stored and no error is raised; IDENTIFIED
		// without BY throws.
		if (t.equals("IDENTIFIED"))
		{
			//Accept the 'BY'
			t = reader.next();
			if (t.equals("BY"))
			{
				//Get another token
				t = reader.next();

				//Was this a password keyword?
				if (t.equals("PASSWORD"))
				{
					//Fetch and save the password
					t = reader.next();
					params[3] = t.text.length() > 0 ? t.text : null;
				}
				else
				{
					//Store the value
					params[2] = t.text.length() > 0 ? t.text : null;
				}
			}
			else
			{
				//We can't do anything about this
				throw Messages.error("parseCreateUser", "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", new Object[] {ProductInfo.name, reader.getText()});
			}
		}
	}
		
	/**Parses a GRANT statement.*/
	private void parseGrant(ParseReader reader, boolean fTo) throws Exception
	{
		//Create variables to receive values
		String privilegeList = null;
		String objectType = null;
		String objectName = null;
		String require = null;
		Token t;

		//Identify the statement for future inspection
		statementType = "GRANT";

		//Accept the privilege list
		//GRANT ALL PRIVILEGES ON `sas-1`.* TO `her`@`%`
		StringBuilder sbPrivilegeList = new StringBuilder();
		// Tokens are joined with no separator, so "ALL PRIVILEGES" is stored as "ALLPRIVILEGES".
		while(!reader.isAtEnd())
		{
			//Fetch the next token 
			t = reader.next();
			
			//Is this the next keyword?
			if (t.equals("ON"))
				break;

			//Add the keyword to the privilege list
			sbPrivilegeList.append(t.text);
		}

		//Remember the privilege list
		privilegeList = sbPrivilegeList.toString();
		
		//The keyword which follows the object name
		String toKeyword = fTo ? "TO" : "FROM";

		//Accept the object type, or the object name where no type is given
		objectType = reader.next().text;

		//Accept the next token
		t = reader.next();
		
		//Check if this was the 'TO' keyword
		if (t.equals(toKeyword))
		{
			//The first token was the object name
			objectName = objectType;

			//We didn't parse an object type, so set the default
			objectType = "TABLE";
		}
		else
			objectName = t.text;

		//Accept the tokens up to the REQUIRE keyword
		StringBuilder sbRequire = new StringBuilder();
		// Everything after the object name up to REQUIRE is joined into params[3]. With an
		// explicit type, as in "ON TABLE t TO u", that includes the TO token.
		while(!reader.isAtEnd())
		{
			//Fetch the next token 
			t = reader.next();
			
			//Is this the next keyword?
			if (t.equals("REQUIRE"))
				break;

			//Add the token to the list
			sbRequire.append(t.text);
		}	

		//Remember the tokens read
		require = sbRequire.toString();
		
		//Store the parsed parts
		params = new String[4];
		// Never null at this point, since the builder always yields a string; it is uppercased.
		params[0] = privilegeList == null ? "" : privilegeList.toUpperCase();
		params[1] = objectType;
		params[2] = objectName;
		params[3] = require;
		
		//Skip the remaining tokens of the statement
		while(!reader.isAtEnd())
		{
			//Fetch the next token
			t = reader.next();
		}
	}
	
	/**Parses a user_name@host string common to both rename and create statements.*/
	private String[] parseUserHost(ParseReader reader) throws Exception
	{
		//A two element array comprising the user name and host
		String[] userHost = new String[2];
		 
		//Fetch the first part of the user name
		userHost[0] = reader.current().text;
		
		//Is the next token the at (@) sign?
		if (reader.peek().equals("@"))
		{
			//Accept the at sign
			reader.next();

			//Take the host
			userHost[1] = reader.next().text;
		}
		else // if we don't have an at sign
		{
			/* But if we were passed user@host as a single token
			 * then we will want to extract user name and host from that, MYSQL.
			 */
			if (userHost[0] != null)
			{
				// "bob@localhost" gives user bob and host localhost, and "bob" gives host "%". Any
				// other piece count, such as two @ signs, leaves the host null.
				String[] parts = userHost[0].split("@");
				if (parts.length == 2)
				{
					userHost[0] = parts[0];
					userHost[1] = parts[1];
				}
				else if (parts.length == 1)
				{
					userHost[0] = parts[0];
					userHost[1] = "%";
				}
			}
		}

		//The user name and host list
		return(userHost);
	}	

	/**
	 * @return the statementType
	 */
	public String getStatementType()
	{
		return statementType;
	}

	/**
	 * @return the number of parameters
	 */
	public int getParamCount()
	{
		// Zero when no parse method has filled params.
		return params == null ? 0 : params.length;
	}

	/**
	 * @return the param
	 */
	public String getParam(int index)
	{
		// index must be below getParamCount(), and entries may be null.
		return params[index];
	}	
}
