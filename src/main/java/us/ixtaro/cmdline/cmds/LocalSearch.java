/*
 * Looks up local businesses for a search term near the user's stored zip code through a remote
 * query service and prints each match. Arguments are an optional -c city filter followed by the
 * search term. The query statement is URL-encoded into a request address, RestClient fetches the
 * JSON reply, and the nested results are printed as title, phone, address, city and categories.
 */
package us.ixtaro.cmdline.cmds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cmdline.cmds.Location;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONUtils;

import us.ixtaro.net.RestClient;

/**
 * Query Yahoo for sites & addresses matching search
 *
 */
public class LocalSearch {
    private static final String baseURL = 
	"http://query.yahooapis.com/v1/public/yql?q=";

    public static void main(String[] args) {
        String city = null;
    	int idx = 0;
    	// With -c city the search term moves to args[2]; otherwise it is args[0].
    	if ( args.length > 1 && args[0].equals("-c")) {
    	    city = args[1];
    	    idx = 2;
    	} 
    	String zip = Location.getZipCode();
    	// No search is made without a zip code, and N/A counts as missing.
    	if ( zip == null || zip.equals("N/A")) {
    	    System.out.println(
    	            "Your location info is missing zip code. It can be entered" + 
    	            " with loc -s -z #####");
    	} else {
    	    
    		/* build YQL query string */
    		StringBuilder stmt = new StringBuilder();
    		// Example: zip 12345 and term pizza give select * from local.search where zip="12345"
    		// and query="pizza".
    		stmt.append(
    		    new StringBuilder()
    		        .append( "select * from local.search where zip=\"")
    		        .append(zip)
    		        .append("\" and query=\"")
    		        .append(args[idx])
    		        .append("\"")
    		        .toString() );
    		String query = null;
    		try {
            	// UTF-8 is always supported by the platform, so the empty catch is not expected to
            	// run.
            	query = URLEncoder.encode(stmt.toString(), "UTF-8");
            } catch ( UnsupportedEncodingException uec ) {
            } 
    		// The builder is reused for the request address; a system property can replace the
    		// default base address.
    		stmt.setLength(0);
    		String url = stmt.append(System.getProperty("yql.url", baseURL))
    		    .append(query)
    		    .append("&format=json").toString();
    		
    		JSONObject where = RestClient.jsonConnect(url);
    		try {
    		    JSONObject queryObj = where.getJSONObject("query");
                JSONObject resultsObj = null;
                Object result = queryObj.get("results");
                // A results entry that is missing or not an object means nothing matched, and the
                // method returns before printing Done.
                if ( ! JSONUtils.isJSONObject(result)) {
                    System.out.println(
                        "LocalSearch: no matches on search");
                    return;
                } 
                resultsObj = (JSONObject)result;
                // a single match comes as an object, not an array
                Object results = resultsObj.get("Result");
    		    JSONArray resultObj = JSONUtils.isJSONArray(results) ?
    		        (JSONArray)results : new JSONArray().put(results);
    		    for ( int i = 0; i < resultObj.length(); i++ ) {
        	        JSONObject searchResult = 
    		            resultObj.getJSONObject(i);
        	        // The city filter is an exact, case-sensitive comparison with each result's
        	        // City value.
        	        if ( city == null || 
        	            searchResult.getString("City").equals(city)) {
        	            
                        System.out.println(
                            new StringBuilder()
                                .append(searchResult.get("Title"))
                                .append("\t\t\t")
                                .append(searchResult.get("Phone"))
                                .toString());
        	            System.out.println(
        	                new StringBuilder()
        	                    .append(searchResult.get("Address"))
        	                    .append(", ")
        	                    .append(searchResult.get("City"))
        	                    .toString());
    		            
        	            JSONObject categories = 
        	                searchResult.getJSONObject("Categories");
        	            // Category, like Result, is an array when there are several entries and a
        	            // single object when there is one.
        	            if ( JSONUtils.isJSONArray(categories.get("Category"))) {
            	            JSONArray category = 
                                categories.getJSONArray("Category");
            	            StringBuilder cats = new StringBuilder();
                	        for ( int j = 0; j < category.length(); j++ ) {
                	            cats.append(category.getJSONObject(j).get("content"))
                	            	.append(", ");
                	        }
                	        // Drops the trailing separator: entries A and B build "A, B, " and
                	        // print as "A, B".
                	        cats.setLength(cats.length() - 2);
                	        System.out.println(cats);
        	            } else {
        	                System.out.println(
        	                	categories.getJSONObject("Category")
        	                        .get("content"));
        	            }
                        System.out.println("*----------*");
                        System.out.println("");
        	        }
        	    }
    		} catch ( JSONException jsonex ) {
    		    // A missing key raises JSONException, which ends the listing; Done is still
    		    // printed afterwards.
    		    jsonex.printStackTrace();
    		}
    		System.out.println("Done.");
    	}
	}
 }
