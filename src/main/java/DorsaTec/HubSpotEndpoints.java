package DorsaTec;

/**
 * Combine the URLs for all HubSpot API endpoints used.
 *
 */
public class HubSpotEndpoints {

	// Base URL for all HubSpot API calls
	private static final String BASE_URL = "https://api.hubapi.com";

	// Define the cases for each API operation
	public enum ApiOperation {
		/**
		 * NONE returns "" from getUrl and falls to the default everywhere else: suffix "/json",
		 * empty offset and limit names, page size -1.
		 */
		NONE,
		ADD_CONTACT_TO_LIST,
		CREATE_COMPANY,
		CREATE_COMPANY_PROPERTY,
		CREATE_COMPANY_PROPERTY_GROUP,
		CREATE_CONTACT,
		CREATE_CONTACT_LIST,
		CREATE_CONTACT_PROPERTY,
		CREATE_CONTACT_PROPERTY_GROUP,
		CREATE_DEAL,
		CREATE_DEAL_ASSOCIATION,
		CREATE_DEAL_PIPELINE,
		CREATE_DEAL_PROPERTY,
		CREATE_DEAL_PROPERTY_GROUP,
		CREATE_ENGAGEMENT,
		CREATE_FORM,
		CREATE_SETTING,
		CREATE_SOCIAL_MEDIA_MESSAGE,
		CREATE_WORKFLOW,
		DELETE_COMPANY, 
		DELETE_COMPANY_PROPERTY, 
		DELETE_COMPANY_PROPERTY_GROUP,
		DELETE_CONTACT, 
		DELETE_CONTACT_LIST, 
		DELETE_CONTACT_PROPERTY, 
		DELETE_CONTACT_PROPERTY_GROUP,      
		DELETE_DEAL, 
		DELETE_DEAL_ASSOCIATION, 
		DELETE_DEAL_PIPELINE,
		DELETE_DEAL_PROPERTY, 
		DELETE_DEAL_PROPERTY_GROUP,
		DELETE_EMAIL_SUBSCRIPTION,
		DELETE_ENGAGEMENT,
		DELETE_FORM,
		DELETE_SETTING,
		DELETE_SOCIAL_MEDIA_MESSAGE,
		DELETE_WORKFLOW,
		RECENT_CONTACTS,
		RECENTLY_CREATED_COMPANIES,
		RECENTLY_MODIFIED_COMPANIES,
		RECENTLY_CREATED_DEALS,
		RECENTLY_MODIFIED_DEALS,
		REMOVE_CONTACT_FROM_LIST,
		REFRESH_OAUTH_TOKEN,
		SELECT_ALL_COMPANIES,    
		SELECT_ALL_COMPANY_PROPERTIES,
		SELECT_ALL_COMPANY_PROPERTY_GROUPS,
		SELECT_ALL_CONTACT_LIST_MEMBERSHIPS, 
		SELECT_ALL_CONTACT_LISTS, 
		SELECT_ALL_CONTACT_PROPERTIES, 
		SELECT_ALL_CONTACT_PROPERTY_GROUPS, 
		SELECT_ALL_CONTACTS, 
		SELECT_ALL_DEAL_PIPELINES, 
		SELECT_ALL_DEAL_PROPERTIES,
		SELECT_ALL_DEAL_PROPERTY_GROUPS, 
		SELECT_ALL_DEALS, 
		SELECT_ALL_EMAILCAMPAIGNS,
		SELECT_ALL_ENGAGEMENTS, 
		SELECT_ALL_FORMS,
		SELECT_ALL_OWNERS,
		SELECT_ALL_SETTINGS,
		SELECT_ALL_SOCIAL_MEDIA_CHANNELS,
		SELECT_ALL_SOCIAL_MEDIA_MESSAGES,
		SELECT_ALL_WORKFLOWS,
		SELECT_BLOG_AUTHOR_BY_ID,
		SELECT_BLOG_BY_ID,
		SELECT_BLOG_TOPIC_BY_ID,
		SELECT_BLOG_POST_BY_ID,
		SELECT_COMPANY_BY_ID,
		SELECT_COMPANY_PROPERTY_BY_NAME,
		SELECT_COMPANY_PROPERTY_GROUP_BY_NAME,
		SELECT_COMMENT_BY_ID,
		SELECT_CONTACT_EMAILS,   
		SELECT_CONTACT_IDS,
		SELECT_CONTACT_LIST_IDS,
		SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST,
		SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS,
		SELECT_CONTACT_PROPERTY_GROUPNAME,
		SELECT_CONTACT_PROPERTY_GROUP_ID,
		SELECT_CONTACT_PROPERTY_NAME,
		SELECT_CONTACT_STATISTICS,
		SELECT_CONTACT_USERTOKENS,
		SELECT_CONTACTS_IN_LIST,
		SELECT_CONTACTS_IN_COMPANY,
		SELECT_DEAL_BY_ID,          
		SELECT_DEAL_PIPELINE_BY_ID, 
		SELECT_DEAL_PROPERTY_GROUPNAME,
		SELECT_DEAL_PROPERTY_GROUP_ID,      
		SELECT_DEAL_PROPERTY_NAME,          
		SELECT_DOMAIN_BY_ID,
		SELECT_EMAILCAMPAIGN_BY_ID,
		SELECT_EMAILCAMPAIGN_EVENTS,
		SELECT_EMAILCAMPAIGN_EVENT_ID,              
		SELECT_DYNAMIC_CONTACT_LISTS,
		SELECT_EMAIL_SUBSCRIPTION_TYPE,
		SELECT_EMAIL_SUBSCRIPTIONS,
		SELECT_ENGAGEMENT_BY_ID,       
		SELECT_FILE_BY_ID,
		SELECT_FOLDER_BY_ID,
		SELECT_FORMS_ID,                                                             
		SELECT_PAGE_BY_ID,
		SELECT_RECENT_CONTACTS_IN_LIST,
		SELECT_SOCIAL_MEDIA_CHANNEL_ID,                     
		SELECT_SOCIAL_MEDIA_MESSAGE_ID,
		SELECT_STATIC_CONTACT_LISTS,    
		SELECT_TEMPLATE_BY_ID,
		SELECT_URL_MAPPING_BY_ID,                     
		SELECT_WORKFLOW_ID,
		SEARCH_BLOGS,                     
		SEARCH_BLOG_AUTHORS,
		SEARCH_BLOG_POSTS,
		SEARCH_BLOG_TOPICS,                     
		SEARCH_COMMENTS,                                            
		SEARCH_CONTACTS,
		SEARCH_DOMAINS,
		SEARCH_FILES,
		SEARCH_FOLDERS,                     
		SEARCH_PAGES,
		SEARCH_TEMPLATES,
		SEARCH_URL_MAPPINGS,                     
		UPDATE_COMPANY, 
		UPDATE_COMPANY_PROPERTY, 
		UPDATE_COMPANY_PROPERTY_GROUP, 
		UPDATE_CONTACT, 
		UPDATE_CONTACT_LIST,
		UPDATE_CONTACT_PROPERTY,
		UPDATE_CONTACT_PROPERTY_GROUP,
		UPDATE_DEAL,
		UPDATE_DEAL_PIPELINE, 
		UPDATE_DEAL_PROPERTY,
		UPDATE_DEAL_PROPERTY_GROUP,
		UPDATE_ENGAGEMENT,
		UPDATE_FORM,  
		UPDATE_SETTING,  	 
	}
	
	/**
	 * Method to construct the URL/URI based on the specified HubSpot API operation.
	 * Operations without an endpoint return an empty string.
	 */
	public static String getUrl (ApiOperation cmd) {
		// Stays empty for NONE and for any constant with no case below. An empty result means no
		// endpoint is defined for the operation.
		String url = "";  // actual URL path to use

		// A switch on a null enum throws NullPointerException, so cmd must not be null. The same
		// holds for every lookup in this class.
		switch (cmd) {	

		case NONE:
			url = "";
			break;  

		case ADD_CONTACT_TO_LIST:       // Add one (1) or more Contacts to a Static Contact List
			url = BASE_URL + "/contacts/v1/lists/%1$s/add"; 
			break;  

		case REMOVE_CONTACT_FROM_LIST:  // Remove one (1) or more Contacts from a Static Contact List
			url = BASE_URL + "/contacts/v1/lists/%1$s/remove"; 
			break;  

		// All three operations get the same string. Any id or method that sets them apart is added
		// outside this class.
		case CREATE_COMPANY:
		case DELETE_COMPANY:
		case UPDATE_COMPANY:
			url = BASE_URL + "/companies/v2/companies";
			break;  

		case CREATE_COMPANY_PROPERTY:
			// This path and the company groups path end with a slash, unlike the contact and deal
			// paths. Anything joined onto them lands after that slash.
			url = BASE_URL + "/companies/v2/properties/";
			break;  
	
		case DELETE_COMPANY_PROPERTY:
		case SELECT_COMPANY_PROPERTY_BY_NAME:  // Get a Company Property by internal name
		case UPDATE_COMPANY_PROPERTY:
			url = BASE_URL + "/companies/v2/properties/named";  
			break;  

		case SELECT_ALL_COMPANY_PROPERTIES:     // Get all Company Properties defined for the HubSpot account
			url = BASE_URL + "/companies/v2/properties/";  
			break;  

		case CREATE_COMPANY_PROPERTY_GROUP:
			url = BASE_URL + "/companies/v2/groups/";
			break;  

		case DELETE_COMPANY_PROPERTY_GROUP:
		case SELECT_COMPANY_PROPERTY_GROUP_BY_NAME:   // Get a Company Property Group by internal name
		case UPDATE_COMPANY_PROPERTY_GROUP:
			url = BASE_URL + "/companies/v2/groups/named";
			break;

		case SELECT_ALL_COMPANY_PROPERTY_GROUPS:  // Get all Company Property Groups defined for the HubSpot account
			url = BASE_URL + "/companies/v2/groups/";  
			break;
			
		case SELECT_ALL_COMPANIES:
			url = BASE_URL + "/companies/v2/companies/paged";  
			break;    

		 case SELECT_CONTACTS_IN_COMPANY:  // Get the Contacts associated with a Company
			url = BASE_URL + "/companies/v2/companies/%1$s/contacts"; 	
			break;                      

		// Same bare collection path as CREATE_COMPANY, with no marker for the id.
		case SELECT_COMPANY_BY_ID:
			url = BASE_URL + "/companies/v2/companies";
			break;  

		case RECENTLY_CREATED_COMPANIES:
			url = BASE_URL + "/companies/v2/companies/recent/created";
			break;
			
		case RECENTLY_MODIFIED_COMPANIES:
			url = BASE_URL + "/companies/v2/companies/recent/modified";
			break;

		case CREATE_CONTACT:
			url = BASE_URL + "/contacts/v1/contact";
			break;  

		case UPDATE_CONTACT:
		case DELETE_CONTACT:
			url = BASE_URL + "/contacts/v1/contact/vid";
			break;  

		case CREATE_CONTACT_LIST:       // Create a Contact List
		case DELETE_CONTACT_LIST:       // Delete a Contact List
		case UPDATE_CONTACT_LIST:       // Update a Contact List
		case SELECT_ALL_CONTACT_LISTS:  // Get all Contact Lists defined for the HubSpot account
			url = BASE_URL + "/contacts/v1/lists";
			break;    

		case SELECT_DYNAMIC_CONTACT_LISTS:  // Get the Dynamic Contact Lists
			url = BASE_URL + "/contacts/v1/lists/dynamic";
			break;  

		case SELECT_STATIC_CONTACT_LISTS:  // Get the Static Contact Lists
			url = BASE_URL + "/contacts/v1/lists/static";
			break;   

		case SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS:  // Get a Contacts list Membership information
			// This marker follows "vid", so it takes a contact vid rather than a list id.
			url = BASE_URL + "/contacts/v1/contact/vid/%1$s/profile"; 
			break;  

		// This and SELECT_ALL_CONTACTS return the same URL. Only getPathSuffix tells them apart,
		// giving "/json/contacts/list-memberships" here and "/json/contacts" there.
		case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS:   // Get the list representations for all list memberships in a HubSpot account 
			url = BASE_URL + "/contacts/v1/lists/all/contacts/all"; 
			break;  

		case SELECT_ALL_CONTACTS:
			url = BASE_URL + "/contacts/v1/lists/all/contacts/all"; 
			break;          

		case RECENT_CONTACTS:
			url = BASE_URL + "/contacts/v1/lists/recently_updated/contacts/recent";
			break;

		case SELECT_RECENT_CONTACTS_IN_LIST:  // get Recently Active Contacts in Static List
			url = BASE_URL + "/contacts/v1/lists/%1$s/contacts/recent";
			break;
			
		case SELECT_CONTACT_IDS:
			url = BASE_URL + "/contacts/v1/contact/vids/batch";
			break;  

		case SELECT_CONTACT_EMAILS:
			url = BASE_URL + "/contacts/v1/contact/emails/batch";
			break;    

		case SELECT_CONTACT_USERTOKENS:
			url = BASE_URL + "/contacts/v1/contact/utks/batch";
			break;    
			
		 // Both get the same URL, with the list id in %1$s. They differ only in getPathSuffix:
		 // "/json/contacts/list-memberships" versus "/json/contacts".
		 case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST:  // Get the list memberships of the Contacts in a Contact List
		 case SELECT_CONTACTS_IN_LIST:                  // Get the Contacts in a Contact List
			url = BASE_URL + "/contacts/v1/lists/%1$s/contacts/all"; 
			break;  

		case SELECT_CONTACT_LIST_IDS:
			url = BASE_URL + "/contacts/v1/lists/batch";
			break;    

		case SELECT_CONTACT_STATISTICS:
			url = BASE_URL + "/contacts/v1/contacts/statistics";
			break;    

		case CREATE_CONTACT_PROPERTY:
			url = BASE_URL + "/contacts/v1/properties";
			break;  
			
		case DELETE_CONTACT_PROPERTY:
		case SELECT_CONTACT_PROPERTY_NAME:    // Get a Contact Property by internal name
		case UPDATE_CONTACT_PROPERTY:
			url = BASE_URL + "/contacts/v1/properties";  
			break;  

		case SELECT_ALL_CONTACT_PROPERTIES:     // Get all Contact Properties defined for the HubSpot account
			url = BASE_URL + "/contacts/v1/properties";  
			break;  

		case CREATE_CONTACT_PROPERTY_GROUP:    // Create Contact Property Group
			url = BASE_URL + "/contacts/v1/groups";
			break;  

		case DELETE_CONTACT_PROPERTY_GROUP:    // Delete Contact Property Group
		case SELECT_CONTACT_PROPERTY_GROUP_ID: // Get a Contact Property Group by its Group Id
		case SELECT_CONTACT_PROPERTY_GROUPNAME:    // Get a Contact Property Group by internal name
		case UPDATE_CONTACT_PROPERTY_GROUP:    // Update a Contact Property Group
			  url = BASE_URL + "/contacts/v1/groups";  
			  break;  

		case SELECT_ALL_CONTACT_PROPERTY_GROUPS:  // Get all Contact Property Groups defined for the HubSpot account
			url = BASE_URL + "/contacts/v1/groups";  
			break;  
			
		case SEARCH_CONTACTS:
			url = BASE_URL + "/contacts/v1/search/query";  
			break;  

		case CREATE_DEAL:
		case DELETE_DEAL:
		case SELECT_DEAL_BY_ID:
		case UPDATE_DEAL:
			url = BASE_URL + "/deals/v1/deal";
			break;  

		case SELECT_ALL_DEALS:
			url = BASE_URL + "/deals/v1/deal/paged";
			break;          

		case RECENTLY_CREATED_DEALS:
			url = BASE_URL + "/deals/v1/deal/recent/created";
			break;          

		case RECENTLY_MODIFIED_DEALS:
			url = BASE_URL + "/deals/v1/deal/recent/modified";
			break;          

		case CREATE_DEAL_PIPELINE:
		case DELETE_DEAL_PIPELINE:
		case SELECT_ALL_DEAL_PIPELINES:  // Get all Deal Pipelines defined for the HubSpot account
		case SELECT_DEAL_PIPELINE_BY_ID:
		case UPDATE_DEAL_PIPELINE:
			url = BASE_URL + "/deals/v1/pipelines";
			break;

		// Creating a deal property uses the bare collection path. Reading one by name, delete and
		// update use ".../properties/named". All contact property operations use the bare path.
		case CREATE_DEAL_PROPERTY:    // Create Deal Property
			url = BASE_URL + "/deals/v1/properties";
			break;  

		case DELETE_DEAL_PROPERTY:    // Delete Deal Property
		case SELECT_DEAL_PROPERTY_NAME: // Get a Deal Property by internal name
		case UPDATE_DEAL_PROPERTY:    // Update a Deal Property
			url = BASE_URL + "/deals/v1/properties/named";  
			break;  

		case SELECT_ALL_DEAL_PROPERTIES:     // Get all Deal Properties defined for the HubSpot account
			url = BASE_URL + "/deals/v1/properties";  
			break;  

		case CREATE_DEAL_PROPERTY_GROUP:    // Create Deal Property Group
			url = BASE_URL + "/deals/v1/groups";  
			break;  

		// All four use "/named", while create and select-all use the bare groups path. Contact
		// property groups use the bare path for every operation.
		case UPDATE_DEAL_PROPERTY_GROUP:    // Update a Deal Property Group
		case DELETE_DEAL_PROPERTY_GROUP:    // Delete Deal Property Group
		case SELECT_DEAL_PROPERTY_GROUP_ID:       // Get a Deal Property Group by its Group Id
		case SELECT_DEAL_PROPERTY_GROUPNAME:      // Get a Deal Property Group by internal name
			url = BASE_URL + "/deals/v1/groups/named";  
			break;  

		case SELECT_ALL_DEAL_PROPERTY_GROUPS:     // Get all Deal Property Groups defined for the HubSpot account
			url = BASE_URL + "/deals/v1/groups";  
			break;  

		case CREATE_DEAL_ASSOCIATION:    // Add a Deal association
		case DELETE_DEAL_ASSOCIATION:    // Delete a Deal association
			url = BASE_URL + "/deals/v1/deal/%1$s/associations/%2$s";   	 
			break;   

		case CREATE_FORM:    // Create a Form
			url = BASE_URL + "/contacts/v1/forms";  
			break;     

		case DELETE_FORM:    // Delete a Form
		case SELECT_ALL_FORMS:        // Get the Forms
		case SELECT_FORMS_ID:         // Get a Form
		case UPDATE_FORM:    // Update a Form
		 	 url = BASE_URL + "/contacts/v1/forms";  
			break;     

		case SELECT_EMAIL_SUBSCRIPTION_TYPE:  // Get the Email Subscription Types for the account
			url = BASE_URL + "/email/public/v1/subscriptions";  
			break;     

		case DELETE_EMAIL_SUBSCRIPTION:    // Delete an Email Subscription from all contacts
		case SELECT_EMAIL_SUBSCRIPTIONS:   // Get the Contacts with Email subscriptions
			url = BASE_URL + "/email/public/v1/subscriptions";  
			break;     

		case SELECT_ALL_EMAILCAMPAIGNS: 
		case SELECT_EMAILCAMPAIGN_BY_ID:  
			url = BASE_URL + "/email/public/v1/campaigns";  
			break;     

		case SELECT_EMAILCAMPAIGN_EVENTS:    // Get the Events for all the HubSpot account Email Campaigns
		case SELECT_EMAILCAMPAIGN_EVENT_ID:  // Get an Event by ID for all the HubSpot account Campaigns
			url = BASE_URL + "/email/public/v1/events";  
			break;     

		case CREATE_ENGAGEMENT:    // Create an Engagement
		case DELETE_ENGAGEMENT:    // Delete an Engagement
		case SELECT_ENGAGEMENT_BY_ID:          // Get an Engagement by its Id
		case UPDATE_ENGAGEMENT:    // Update an Engagement
			url = BASE_URL + "/engagements/v1/engagements";  
			break;  

		case SELECT_ALL_ENGAGEMENTS:           // Get all Engagements
			url = BASE_URL + "/engagements/v1/engagements/paged"; 
			break;  

		case SELECT_ALL_SOCIAL_MEDIA_CHANNELS:
			url = BASE_URL + "/broadcast/v1/channels/setting/publish/current"; 
			break; 

		case SELECT_SOCIAL_MEDIA_CHANNEL_ID:
			url = BASE_URL + "/broadcast/v1/channels"; 
			break; 

		case CREATE_SOCIAL_MEDIA_MESSAGE:           
		case DELETE_SOCIAL_MEDIA_MESSAGE:           
		case SELECT_SOCIAL_MEDIA_MESSAGE_ID:    
		case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:           
			url = BASE_URL + "/broadcast/v1/broadcasts"; 
			break;  

		case CREATE_SETTING:    
		case DELETE_SETTING:    
		case SELECT_ALL_SETTINGS:           
		case UPDATE_SETTING:    
			url = BASE_URL + "/settings/v1/settings"; 
			break;  
			
		case REFRESH_OAUTH_TOKEN:  // Refresh the access token
			url = BASE_URL + "/oauth/v1/token"; 
			break;   

		case SELECT_ALL_OWNERS:   // Get Owners for the HubSpot account
			url = BASE_URL + "/owners/v2/owners"; 
			break;   

		case CREATE_WORKFLOW:
		case DELETE_WORKFLOW:
		case SELECT_ALL_WORKFLOWS:
		case SELECT_WORKFLOW_ID:
			url = BASE_URL + "/automation/v2/workflows"; 
			break;           

		case SEARCH_BLOGS:   // Search Blogs
		case SELECT_BLOG_BY_ID:   
			url = BASE_URL + "/content/api/v2/blogs"; 
			break;  

		case SEARCH_BLOG_POSTS:  // Search Blog Posts
		case SELECT_BLOG_POST_BY_ID:
			url = BASE_URL + "/content/api/v2/blog-posts";
			break;  

		case SEARCH_COMMENTS:       // Search Comments
		case SELECT_COMMENT_BY_ID:  // Get a Comment
			url = BASE_URL + "/comments/v3/comments";
			break;          

		case SEARCH_BLOG_AUTHORS: // Search Blog Authors
		case SELECT_BLOG_AUTHOR_BY_ID:     // Get a Blog Author
			url = BASE_URL + "/blogs/v3/blog-authors";
			break;  
			
		case SEARCH_BLOG_TOPICS:  // Search Blog Topics
		case SELECT_BLOG_TOPIC_BY_ID:     // Get a Blog Topic
			url = BASE_URL + "/blogs/v3/topics";
			break;  

		case SEARCH_PAGES:        // Search Site Pages
		case SELECT_PAGE_BY_ID:   // Get a Site Page
			url = BASE_URL + "/content/api/v2/pages";
			break; 

		case SEARCH_DOMAINS:      // Search Hubs and their Domains
		case SELECT_DOMAIN_BY_ID: // Get a Hub and its Domains
			url = BASE_URL + "/content/api/v2/domains";
			break;
			
		case SEARCH_TEMPLATES:    // Search Templates
		case SELECT_TEMPLATE_BY_ID:
			url = BASE_URL + "/content/api/v2/templates";
			break;

		case SEARCH_URL_MAPPINGS: // Search URL Mappings
		case SELECT_URL_MAPPING_BY_ID:
			url = BASE_URL + "/url-mappings/v3/url-mappings";
			break;              

		case SEARCH_FILES:               // Search Files
		case SELECT_FILE_BY_ID:          // Get a File
			url = BASE_URL + "/filemanager/api/v2/files";
			break;                      

		case SEARCH_FOLDERS: // Search Folders
		case SELECT_FOLDER_BY_ID:   // Get a Folder
			url = BASE_URL + "/filemanager/api/v2/folders";
			break; 
			
		// Unlisted constants keep the empty string from the declaration.
		default:
			break;
		}

		return url;
	}

	/*
	 * Method to return the path suffix on the URI used for the specified command.
	 * API operations not listed here default to returning "/json".
	 */
	public static String getPathSuffix (ApiOperation cmd) throws ProcessingException {
		// Every constant not listed, including NONE and all create, update and delete operations,
		// gets "/json".
		String suffix = "/json";  // default suffix

		switch (cmd) {
		case SELECT_CONTACTS_IN_COMPANY:  // Get Contacts in a Company
			suffix = "/json/contacts"; 
			break;

		case SELECT_CONTACTS_IN_LIST:
			suffix = "/json/contacts"; 
			break;

		case SEARCH_CONTACTS:
			suffix = "/json/contacts"; 
			break;  

		case RECENT_CONTACTS: 
		case SELECT_RECENT_CONTACTS_IN_LIST:
			suffix = "/json/contacts"; 
			break;  
			
		case SELECT_ALL_CONTACTS: 
			suffix = "/json/contacts"; 
			break;  

		case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST: 
			suffix = "/json/contacts/list-memberships"; 
			break;  

		case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS: 
			suffix = "/json/contacts/list-memberships"; 
			break;      

		case SELECT_CONTACT_IDS: 
			suffix = "/json/*"; 
			break;  

		case SELECT_CONTACT_EMAILS: 
			suffix = "/json/*"; 
			break;          

		case SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS:
			suffix = "/json/list-memberships";
			break;

		case SELECT_ALL_CONTACT_LISTS:  // Get all Contact Lists
			suffix = "/json/lists";
			break;   

		case SELECT_STATIC_CONTACT_LISTS:  // Get the Static Contact Lists
			suffix = "/json/lists";
			break;   

		case SELECT_DYNAMIC_CONTACT_LISTS:  // Get the Dynamic Contact Lists
			suffix = "/json/lists";
			break;  

		case SELECT_CONTACT_LIST_IDS:
			suffix = "/json/lists";
			break;    

		// The recent company and deal lists share "/json/results" with SELECT_ALL_ENGAGEMENTS.
		case RECENTLY_CREATED_COMPANIES:
			suffix = "/json/results";
			break;

		case RECENTLY_MODIFIED_COMPANIES:
			suffix = "/json/results";
			break;

		case RECENTLY_CREATED_DEALS:
			suffix = "/json/results";
			break;          

		case RECENTLY_MODIFIED_DEALS:
			suffix = "/json/results";
			break;    

		// An explicit "/json" here and in the later cases gives the same result as the default.
		case SELECT_ALL_CONTACT_PROPERTY_GROUPS:
			suffix = "/json";
			break;  

		case SELECT_ALL_CONTACT_PROPERTIES:
			suffix = "/json";
			break;    

		case SELECT_CONTACT_PROPERTY_GROUPNAME:
		case SELECT_DEAL_PROPERTY_GROUPNAME:
			suffix = "/json/properties";
			break;  

		case SELECT_ALL_DEAL_PROPERTY_GROUPS:     // Get all Deal Property Groups defined for the HubSpot account
			suffix = "/json";  
			break;  

		case SELECT_ALL_DEAL_PROPERTIES:     // Get all Deal Properties defined for the HubSpot account
			suffix = "/json";  
			break;  

		case SELECT_ALL_DEALS:
			suffix = "/json/deals";
			break;

		case SELECT_ALL_ENGAGEMENTS:           // Get all Engagements
			suffix = "/json/results"; 
			break; 

		case SELECT_ALL_FORMS:        // Get the Forms
			suffix = "/json"; 
			break; 

		case SELECT_ALL_WORKFLOWS:           // Get all Workflows
			suffix = "/json/workflows"; 
			break; 

		case SELECT_EMAIL_SUBSCRIPTION_TYPE:  // Get the Email Subscription Types for the account
			suffix = "/json/subscriptionDefinitions"; 
			break;  
			
		case SELECT_EMAIL_SUBSCRIPTIONS:   // Get the Contacts with Email subscriptions
			suffix = "/json/subscriptionStatuses"; 
			break; 

		case SELECT_ALL_EMAILCAMPAIGNS:    // Get All HubSpot Account Campaigns.
			suffix = "/json/campaigns"; 
			break;    

		case SELECT_EMAILCAMPAIGN_EVENTS:    // Get the All HubSpot Account Email Campaign Events
			suffix = "/json/events"; 
			break;     

		case SELECT_ALL_COMPANIES:
			suffix = "/json/companies";
			break;

		case SELECT_ALL_COMPANY_PROPERTY_GROUPS:  // Get all Company Property Groups defined for the HubSpot account
			suffix = "/json";  
			break; 

		case SELECT_ALL_COMPANY_PROPERTIES:     // Get all Company Properties defined for the HubSpot account
			suffix = "/json";  
			break;  

		case SELECT_ALL_SETTINGS:
			suffix = "/json"; 
			break;  

		case SELECT_ALL_SOCIAL_MEDIA_CHANNELS:
			suffix = "/json"; 
			break; 

		case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:           
			suffix = "/json"; 
			break;  
			
		// All search operations share "/json/objects". The same group gets "offset", "limit" and
		// page size 100 in the methods below. When adding a search operation, add it to all four
		// tables plus getUrl so the results stay in step.
		case SEARCH_BLOGS:   // Search Blogs
		case SEARCH_BLOG_POSTS:  // Search Blog Posts
		case SEARCH_COMMENTS:       // Search Comments
		case SEARCH_BLOG_AUTHORS: // Search Blog Authors
		case SEARCH_BLOG_TOPICS:  // Search Blog Topics
		case SEARCH_PAGES:        // Search Site Pages
		case SEARCH_DOMAINS:      // Search Hubs and their Domains
		case SEARCH_TEMPLATES:    // Search Templates
		case SEARCH_URL_MAPPINGS: // Search URL Mappings            
		case SEARCH_FILES:               // Search Files
		case SEARCH_FOLDERS: // Search Folders
			suffix = "/json/objects"; 
			break;                

		default:
			break;
		}

		return suffix;
	}

	/*
	 * Method to return the offset URI query parameter name used
	 * for the specified API command ("vidOffset" for the Contact
	 * listings, "offset" for the others, empty if not paged).
	 */
	public static String getOffsetParam (ApiOperation cmd) throws ProcessingException {
		// Stays empty for operations with no offset parameter.
		String param = "";

		// Contact listings page by "vidOffset" and the rest by "offset".
		switch (cmd) {
		case SELECT_CONTACTS_IN_LIST:                          // get Contacts in Static List
		case SEARCH_CONTACTS:                          // Search Contacts
		case SELECT_RECENT_CONTACTS_IN_LIST:    // get Recently Active Contacts in Static List
		case RECENT_CONTACTS:    // get Recently Active Contacts
		case SELECT_ALL_CONTACTS:               // Get all Contacts
		case SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST:                                  // get Membership Information for Contacts in Static List
		case SELECT_ALL_CONTACT_LIST_MEMBERSHIPS:  // get Membership Information for Contacts in Lists
			param = "vidOffset"; 
			break; 

		case SELECT_ALL_CONTACT_LISTS:                                 // get Static and Dynamic Contact Lists
		case SELECT_ALL_COMPANIES:
		case RECENTLY_CREATED_COMPANIES:
		case RECENTLY_MODIFIED_COMPANIES:
		case RECENTLY_CREATED_DEALS:
		case RECENTLY_MODIFIED_DEALS:
		case SELECT_STATIC_CONTACT_LISTS:
		case SELECT_DYNAMIC_CONTACT_LISTS:
		case SELECT_ALL_ENGAGEMENTS:  
		case SELECT_ALL_DEALS:  
		case SELECT_ALL_EMAILCAMPAIGNS:  
		case SELECT_EMAILCAMPAIGN_EVENTS:
		case SELECT_ALL_SOCIAL_MEDIA_MESSAGES:
		case SEARCH_BLOGS: // Search Blogs
		case SEARCH_BLOG_POSTS: // Search Blog Posts
		case SEARCH_COMMENTS: // Search Comments
		case SEARCH_BLOG_AUTHORS: // Search Blog Authors
		case SEARCH_BLOG_TOPICS: // Search Blog Topics
		case SEARCH_PAGES: // Search Site Pages
		case SEARCH_DOMAINS: // Search Hubs and their Domains
		case SEARCH_TEMPLATES: // Search Templates
		case SEARCH_URL_MAPPINGS: // Search URL Mappings
		case SEARCH_FILES: // Search Files
		case SEARCH_FOLDERS: // Search Folders
			param = "offset"; 
			break; 
					
		default:
			param = "";
		}

		return param;
	}

	
	/*
	 * Method to return the page size used for the specified
	 * API command (-1 if not paged).
	 */
	public static int getPageSize (ApiOperation cmd) throws ProcessingException {
		// -1 is returned for every constant not listed, including NONE, and marks an operation
		// with no page size.
		int size = -1;

		// Sizes are 100 for the contact, list and search calls, 500 for recent deals, 250 for
		// engagements and 1000 for campaigns and campaign events. Each is paired with the name
		// from getLimitParam; SEARCH_BLOGS, for example, gives "limit" 100, paged by "offset". The
		// tables are kept separately. RECENTLY_CREATED_COMPANIES, RECENTLY_MODIFIED_COMPANIES and
		// SELECT_ALL_SOCIAL_MEDIA_MESSAGES have a limit name but get -1 here. SELECT_ALL_DEALS and
		// SELECT_ALL_COMPANIES have an offset name but no size or limit name.
		switch (cmd) {
		case SELECT_ALL_CONTACTS:  // Get all Contacts
		case RECENT_CONTACTS:    // Get Recently Active Contacts
		case SEARCH_CONTACTS:  // Search Contacts
		case SELECT_ALL_CONTACT_LISTS:                            // get Static and Dynamic Contact Lists
		case SELECT_DYNAMIC_CONTACT_LISTS:   // Get the Dynamic Contact Lists 
		case SELECT_STATIC_CONTACT_LISTS:      // Get the Static Contact Lists 
		case SELECT_CONTACTS_IN_LIST:  // get Contacts in Static List
		case SELECT_RECENT_CONTACTS_IN_LIST:  // get Recently Active Contacts in Static List 
		case SEARCH_BLOGS: // Search Blogs
		case SEARCH_BLOG_POSTS: // Search Blog Posts
		case SEARCH_COMMENTS: // Search Comments
		case SEARCH_BLOG_AUTHORS: // Search Blog Authors
		case SEARCH_BLOG_TOPICS: // Search Blog Topics
		case SEARCH_PAGES: // Search Site Pages
		case SEARCH_DOMAINS: // Search Hubs and their Domains
		case SEARCH_TEMPLATES: // Search Templates
		case SEARCH_URL_MAPPINGS: // Search URL Mappings 
		case SEARCH_FILES: // Search Files
		case SEARCH_FOLDERS: // Search Folders
			size = 100; 
			break;       
				
		case RECENTLY_CREATED_DEALS:     // Get the Recently Created Deals
		case RECENTLY_MODIFIED_DEALS:    // Get the Recently Modified Deals
			size = 500;
			break;   

		case SELECT_ALL_ENGAGEMENTS:  
			size = 250;
			break;   
			
		case SELECT_ALL_EMAILCAMPAIGNS:  
		case SELECT_EMAILCAMPAIGN_EVENTS:    // Get the All HubSpot Account Email Campaign Events
			size = 1000;
			break;   

		default:
			break;
		}

		return size;
	}

	
	/*
	 * Method to return the page size URI query parameter name used
	 * for the specified API command ("count" or "limit", empty if not paged).
	 */
	public static String getLimitParam (ApiOperation cmd) throws ProcessingException {
		// Stays empty for operations with no limit parameter.
		String param = "";

		// "count" covers the contact, list, recent company and deal, and social message calls.
		// "limit" covers engagements, campaigns, campaign events and the searches.
		switch (cmd) {
		case RECENTLY_CREATED_COMPANIES:
		case RECENTLY_MODIFIED_COMPANIES:
		case RECENTLY_CREATED_DEALS:
		case RECENTLY_MODIFIED_DEALS:
		case RECENT_CONTACTS:    // Get Recently Active Contacts
		case SEARCH_CONTACTS:      // Search Contacts
		case SELECT_ALL_CONTACT_LISTS:    // Get All Contact Lists
		case SELECT_ALL_CONTACTS:   // Get All Contacts 
		case SELECT_CONTACTS_IN_LIST:   // Get All Contacts in a List 
		case SELECT_RECENT_CONTACTS_IN_LIST:   // get Recently Active Contacts in Static List
		case SELECT_STATIC_CONTACT_LISTS:   // Get All Static Contact Lists 
		case SELECT_DYNAMIC_CONTACT_LISTS:   // Get All Dynamic Contact Lists 
		case SELECT_ALL_SOCIAL_MEDIA_MESSAGES: // Get All Posted Messages
			param = "count"; 
			break;   

		case SELECT_ALL_ENGAGEMENTS:  
		case SELECT_ALL_EMAILCAMPAIGNS:   // Get All HubSpot Account Campaigns 
		case SELECT_EMAILCAMPAIGN_EVENTS:    // Get the All HubSpot Account Email Campaign Events
			param = "limit"; 
			break;   
			
		// These search cases give the same "limit" as the case above.
		case SEARCH_BLOGS: // Search Blogs
		case SEARCH_BLOG_POSTS: // Search Blog Posts
		case SEARCH_COMMENTS: // Search Comments
		case SEARCH_BLOG_AUTHORS: // Search Blog Authors
		case SEARCH_BLOG_TOPICS: // Search Blog Topics
		case SEARCH_PAGES: // Search Site Pages
		case SEARCH_DOMAINS: // Search Hubs and their Domains
		case SEARCH_TEMPLATES: // Search Templates
		case SEARCH_URL_MAPPINGS: // Search URL Mappings            
		case SEARCH_FILES:   // Search Files
		case SEARCH_FOLDERS:   // Search Folders
			param = "limit"; 
			break;    
	
		default:
			param = "";
		}

		return param;
	}

}
