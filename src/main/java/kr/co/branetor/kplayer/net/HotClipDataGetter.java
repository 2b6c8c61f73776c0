/*
 * Fetches short-clip ("hot clip") data from HTTP APIs and turns each response into a result
 * object. Each public getter builds a parameter map (cc_code and client_ip always, plus
 * call-specific fields) and looks up an API item by key in the default environment's client info,
 * which supplies the URL, api_key and HTTP method. It then sends the request through
 * BaseHttpParser.requestKBase with a Basic Authorization header and hands the response stream to a
 * parse method. The parse methods either fill an XMLData object through a pull parser or map JSON
 * with Gson. Both wrap the data in a HotClipResultDTO, or in a failure DTO with code "1" when
 * parsing fails.
 */
package kr.co.branetor.kplayer.net;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.HashMap;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.HotClipAllList;
import kr.co.branetor.kplayer.dto.HotClipAllListImpl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipProgramCheckItem;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HotClipThemeCodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.XMLData;
import kr.co.branetor.kplayer.dto.parser.DataParser;
import kr.co.branetor.kplayer.hotclip.data.HotClipProgramResponse;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.util.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.xmlpull.v1.XmlPullParser;

public class HotClipDataGetter
{
	
	
	static final boolean JSON_SYNTAX_ERROR_LOG = false; 
	
	/**
	 * Results of getType: TYPE_XML means the class directly implements XMLData and is parsed by
	 * pull parser, while TYPE_JSON means it is mapped by Gson.
	 */
	static final int TYPE_JSON = 2;
	static final int TYPE_XML = 1;
	
	/**
	 * Simple int accumulator; the constructor calls reset so count starts at zero.
	 */
	static class CountAdder
	{
		int count;
		
		public CountAdder()
        {
	        reset();
        }
		
		/**
		 * No bounds check, so a sum past Integer.MAX_VALUE wraps to a negative value as Java int
		 * arithmetic does.
		 */
		void add(int i)
		{
			count += i;
		}
		
		void reset()
		{
			count = 0;
		}
	}
	
	/**
	 * Requests the full clip list for the API item keyed by code, always starting at page_index 1,
	 * and parses the reply as HotClipAllListImpl.
	 */
	public static HotClipResultDTO<HotClipAllListImpl> getHotClipsAll(String code, String[] param, String vendorName, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception
	{
		 
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("beta", "0");
		params.put("page_index", "1");
		// With a null param neither page_unit nor device_type is sent. param[0] is the page size,
		// and param[1], if present, overrides the environment's app type as device_type.
		if(param  !=null){
			params.put("page_unit", param[0]);
			if (param.length > 1 ){
				params.put("device_type", param[1]);
			}else{
				params.put("device_type",mEnvironment.getAppType2());
			}
		}
		 
			params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		// The client_ip parameter is filled from Utils.getCurrentMacAddress for the running app.
		params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
		
		// The API item comes from AppEnvironmentFactory's default environment, not from the
		// mEnvironment argument, so the two must describe the same configuration. An unknown code
		// makes api_item null and the next line throws.
		Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(code);
		params.put("api_key", api_item.getApiKey());
		
		String url = api_item.getUrl();
		// HTTP Basic auth: user and password are joined by a colon and Base64-encoded with
		// NO_WRAP, because a line-wrapped value would break the single header line.
		Header[] header = new Header[]{
				
				new BasicHeader(
		        "Authorization",
		        "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
		                                        Base64.NO_WRAP))
		};
		
		// The API key is also passed to requestKBase alongside the URL and the method taken from
		// the API item.
		HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), code, null, null, header);
		InputStream is = response.getEntity().getContent();
		
		// The stream is closed only after parsing has fully consumed it.
		HotClipResultDTO<HotClipAllListImpl> result = parseAll(is, mParser, HotClipAllListImpl.class);
		is.close();
		
		return result;
	}
	
	
	
	// -----------------------------------------------------
	
	public static <T extends HotClipAllList> HotClipResultDTO<T> parseAll(InputStream is, BaseHttpParser parser, Type type)
	{
	
		// The Type must really be a Class, or this cast throws ClassCastException. getType decides
		// between the XML and JSON paths.
		int type_ = getType((Class<?>) type);
		if(type_ == TYPE_XML)
		{
			return  parseAllXML(is, parser, (Class<T>) type);
		}
		else if ( type_ == TYPE_JSON )
		{
		return parseAllJSON(is, parser, (Type) type);
		}
		
		return null;
	}
	/**
	 * Builds T reflectively and lets it read itself from a pull parser. T must have a public
	 * no-argument constructor and implement XMLData, or the call falls into the failure branches
	 * below.
	 */
	@SuppressWarnings("unchecked")
	static
	<T extends HotClipAllList> HotClipResultDTO<T> parseAllXML(InputStream is, BaseHttpParser parser, Class<T> type)
	{
		HotClipResultDTO<T> hdto = null;
		 
		try
		{
			
			// Takes the first public constructor getConstructors returns. With none, the index
			// throws and the generic catch yields the failure DTO; a constructor needing arguments
			// makes newInstance throw IllegalArgumentException, with the same outcome.
			Constructor<?> constructor = type.getConstructors()[0];
			T obj = (T) constructor.newInstance();
			if(obj!=null){
			
			// The cast to XMLData throws ClassCastException for a type that doesn't implement it.
			// That case is caught below as a parse failure.
			XmlPullParser xpp = parser.getXmlPullParser(is);
			((XMLData) obj).parse(xpp);
			
			// The DTO's status is derived from the body's own result code via parseHotResult, and
			// it keeps the message and the parsed object.
			hdto = new HotClipResultDTO<T>(
			        HotClipResultDTO.parseHotResult(obj.getResult_code()),
			        obj.getResult_msg(),
			        obj);
			}
		}   catch (SecurityException e)
		{
			// Access and instantiation problems are rethrown as unchecked SecurityException
			// instead of being turned into a failure result, so they reach the caller.
			SecurityException ie = new SecurityException("Constructor is not accessible from the location where the reference is made.",
			                                             e);
			throw ie;
		}
		catch (InstantiationException e)
		{
			SecurityException ie = new SecurityException("Constructor is not accessible from the location where the reference is made.",
			                                             e);
			throw ie;
		}
		catch (Exception e)
		{
			// Any other exception, including malformed XML, is logged and turned into a result
			// with code "1".
			BaseLog.e(e);
			hdto = new HotClipResultDTO<T>("1", "Fail To Parse XML");
			
		}
		
		return hdto;
	}
	
	 /**
	  * Checks a program by program_code and returns an HttpResultDTO produced by the supplied
	  * DataParser, not by this class's parse methods.
	  */
	 public static HttpResultDTO<HotClipProgramCheckItem> getHotClipProgramCheck(String key,  String [] param, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
  throws Exception
	{
		 
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null or empty param simply omits program_code from the request.
		if (param != null && param.length > 0  ){
		params.put("program_code", param[0]);
		}
		 params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		    params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
		
		 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
		
		 String url = api_item.getUrl();
		 params.put("api_key",api_item.getApiKey() );
		     
		 
		 Header[] header = new Header[]{
			        new BasicHeader(
			                "Authorization",
			                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
			                Base64.NO_WRAP))
			};
		 
		 HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
		 InputStream is = response.getEntity().getContent();
		
		 // The response stream is handed to dp.parse as is.
		 return dp.parse(is, mParser, HotClipProgramCheckItem.class);
	}
	 
	 
	  
		/**
		 * Calls the API item under a fixed key for one clip id and parses the reply as
		 * HotClipItemform through the JSON-only parse4 path.
		 */
		public static HotClipResultDTO<HotClipItemform> adViewCount(String shortclip_id, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
	  throws Exception
		{
			 
			HashMap<String, Object> params = new HashMap<String, Object>();
			   
			params.put("shortclip_id", shortclip_id);
		     
		        params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		    params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
			
		    String key = "shortclip_ad_viewcout";
			 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			params.put("api_key", api_item.getApiKey());
		     
		    
		            String url = api_item.getUrl();
		            
		            
		            Header[] header = new Header[]{
					        new BasicHeader(
					                "Authorization",
					                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
									                                Base64.NO_WRAP))
		            };
			HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
			InputStream is = response.getEntity().getContent();
			
			  HotClipResultDTO<HotClipItemform> result = parse4(is, mParser, HotClipItemform.class);
			  
			  is.close();
			  return result;
		}
	 
	 
	 
	 /**
	  * JSON counterpart of parseAllXML. The parsed element is mapped by Gson onto type, and the
	  * object's own result code and message populate the DTO.
	  */
	 static
		<T extends HotClipAllList> HotClipResultDTO<T> parseAllJSON(InputStream is, BaseHttpParser parser, Type type)
		{
			Thread.currentThread().getStackTrace();
			
			HotClipResultDTO<T> hdto = null;
			// This call sits before the try, so an exception it throws propagates to the caller
			// instead of becoming a failure DTO.
			JsonElement je = parser.getJsonElementForGson(is);
			try
			{
				if (je == null)
				{
					hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				}
				else
				{
					Gson g = new Gson();
					// Gson maps fields reflectively onto the target type. Mismatched JSON throws
					// inside the try and ends up as the "Fail To Parse JSON." result.
					T data = g.fromJson(je, type);
					
					// Gson can return null, for example for a JSON null, and that is reported as a
					// parse failure rather than as a DTO with no data.
					if (data != null)
					{
						hdto = new HotClipResultDTO<T>(HotClipResultDTO.parseHotResult(data.getResult_code()),
						                               data.getResult_msg(),
						                               data);
						
					}
					else
					{
						hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
					}
				}
				
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				
			}
			
			
			return hdto;
		}
	 
	   
	
		/**
		 * Requests one page of clips for the API item keyed by key, optionally filtered by theme
		 * (vendorName) and date range, and parses it as HotClipListImpl.
		 */
		public static HotClipResultDTO<HotClipListImpl> getHotClips(String key, String[] param,  String vendorName, int page_index, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
		  throws Exception
		{
			 
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("beta", "0");

			     
					params.put("device_type",mEnvironment.getAppType2());
				   
			    
		    
		   // param length selects the fields: 1 or 2 elements send only page_unit (param[1] is
		   // ignored), and 3 add start_datetime and end_datetime. A null param, an empty array or
		   // more than 3 elements send no page_unit.
		   if(   param != null)
		   {
			   if (param.length == 1) {
				    params.put("page_unit", param[0]);
			   }
			   else if (param.length == 2) {
				    params.put("page_unit", param[0]);
			   }
				    else if (param.length == 3) {
					    params.put("page_unit", param[0]);
	 		  params.put("start_datetime", param[1]);
	 		 params.put("end_datetime", param[2]);
		    }
		   
		   }
		   
		   // Stored as a boxed int, unlike the string values elsewhere in the map; requestKBase
		   // receives it as an Integer.
		   params.put("page_index", page_index);
			   // A null vendorName sends no theme filter.
			   if(vendorName != null){
				   params.put("shortclip_theme_code", vendorName);
			   }
		    
		       params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		    
		     
			 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			 params.put("api_key", api_item.getApiKey());
		 
		             params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
		            String url = api_item.getUrl();
		            
		            Header[] header = new Header[]{
					        new BasicHeader(
					                "Authorization",
					                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
									                                Base64.NO_WRAP))
		            };
		 		 
			HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
			InputStream is = response.getEntity().getContent();
		 
		 HotClipResultDTO<HotClipListImpl> result = parse(is, mParser, HotClipListImpl.class);
		 is.close();
		 
		 return result;
		}
		
		
		/**
		 * Loads one page of a program's clip list or of an episode's clips, depending on key, and
		 * parses it as HotClipListImpl.
		 */
		public static HotClipResultDTO<HotClipListImpl> getHotClipsProgramDetail(String key, String[] param, String vendorName, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception
		{
			 
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("beta", "0");
			
			params.put("device_type",mEnvironment.getAppType2());  
		   
				    // Default page size 50, which the list_of_program branch replaces with
				    // param[1].
				    params.put("page_unit", "50");
				    params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
				    if(param  !=null){
				    	// Fewer than 3 elements leave only the defaults, so no page_index is sent.
				    	if (param.length >= 3){
				    		params.put("page_index", param[0]);
				    		// Example with key "list_of_program" and param {"1","20","P01"}:
				    		// page_index 1, page_unit 20, program_code P01. A fourth element would
				    		// add order_type.
				    		if (TextUtils.equals(key, "list_of_program")) {

							params.put("page_unit", param[1]);
							params.put("program_code", param[2]);
								if (param != null && param.length >= 4) {

									params.put("order_type", param[3]);
								}
							}else{
								// For every other key, param[1] is the episode_id and param[2] is
								// not used.
								params.put("episode_id",  param[1]);
							}
				    	}
				    }
				    
				    params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
			    
				    Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			    params.put("api_key", api_item.getApiKey());
			 
			            String url = api_item.getUrl();
			            
			            
			            
			            Header[] header = new Header[]{
						        new BasicHeader(
						                "Authorization",
						                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
										                                Base64.NO_WRAP))
			            };
			 
				HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
				InputStream is = response.getEntity().getContent();
				 
				 HotClipResultDTO<HotClipListImpl> result = parse(is, mParser, HotClipListImpl.class);
				 
				 is.close();
				 return result;
		}
		
		
		
		
		/**
		 * Fetches program data and maps the JSON straight onto HotClipProgramResponse without a
		 * HotClipResultDTO wrapper, so callers must check the response's own fields.
		 */
		public static HotClipProgramResponse getHotClipsProgram(String key, String[] param, String vendorName, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception
		{
			 
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("beta", "0");  
		   
			
			params.put("device_type",mEnvironment.getAppType2());  
				    params.put("page_unit", "50");
				    params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
				 
				    
				    if(param  !=null){
				    	// page_index and page_unit are overridden only when at least two values
				    	// are given; otherwise page_unit stays 50 and page_index is absent.
				    	if (param.length >= 2){
				    		params.put("page_index", param[0]);
				    		params.put("page_unit",  param[1]);
				     
				    	}
				    } 
				    params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
			    
				    Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			    params.put("api_key", api_item.getApiKey());

			    String url = api_item.getUrl();
			            
			    Header[] header = new Header[]{
						        new BasicHeader(
						                "Authorization",
						                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
										                                Base64.NO_WRAP))
	            };
			    
				HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
				InputStream is = response.getEntity().getContent();

				HotClipProgramResponse response_;
				// finally closes the stream even when reading or mapping fails. Gson exceptions
				// are not caught here and reach the caller.
				try {
					Gson gson = new Gson();
					JsonElement je = mParser.getJsonElementForGson(is);
					// If getJsonElementForGson returns null, Gson's fromJson returns null and so
					// does this method.
					response_ = gson.fromJson(je, HotClipProgramResponse.class) ;
				} finally {
					is.close();
				}

				return response_;

		}
		
		
		
		

		/**
		 * Same XML/JSON dispatch as parseAll, for HotClipList result types.
		 */
		public static
		<T extends HotClipList> HotClipResultDTO<T> parse(InputStream is, BaseHttpParser parser, Type type)
		{
		
			int type_ = getType((Class<?>) type);
			if(type_ == TYPE_XML)
			{
				return  parseXML(is, parser, (Class<T>) type);
			}
			else if ( type_ == TYPE_JSON )
			{
			return parseJSON(is, parser, (Type) type);
			}
			
			return null;
		}
 
		
		/**
		 * Same construction, XML parsing and exception handling as parseAllXML, for HotClipList
		 * types.
		 */
		@SuppressWarnings("unchecked")
		static
		<T extends HotClipList> HotClipResultDTO<T> parseXML(InputStream is, BaseHttpParser parser, Class<T> type)
		{
			HotClipResultDTO<T> hdto = null;
			 
			try
			{
				
				// Depends on the first public constructor taking no arguments; any other
				// constructor shape ends in the failure DTO.
				Constructor<?> constructor = type.getConstructors()[0];
				T obj = (T) constructor.newInstance();
				if(obj!=null){
				
				XmlPullParser xpp = parser.getXmlPullParser(is);
				((XMLData) obj).parse(xpp);
				
				hdto = new HotClipResultDTO<T>(
				        HotClipResultDTO.parseHotResult(obj.getResult_code()),
				        obj.getResult_msg(),
				        obj);
				}
			}   catch (SecurityException e)
			{
				SecurityException ie = new SecurityException("Constructor is not accessible from the location where the reference is made.",
				                                             e);
				throw ie;
			}
			catch (InstantiationException e)
			{
				SecurityException ie = new SecurityException("Constructor is not accessible from the location where the reference is made.",
				                                             e);
				throw ie;
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse XML");
				
			}
			
			return hdto;
		}
		
		
		/**
		 * Same flow as parseAllJSON for HotClipList types. A null element, a null mapping or a
		 * Gson exception each yield code "1".
		 */
		static
		<T extends HotClipList> HotClipResultDTO<T> parseJSON(InputStream is, BaseHttpParser parser, Type type)
		{
			Thread.currentThread().getStackTrace();
			
			HotClipResultDTO<T> hdto = null;
			// Runs outside the try, so its exceptions are not converted to a failure result.
			JsonElement je = parser.getJsonElementForGson(is);
			try
			{
				if (je == null)
				{
					hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				}
				else
				{
					Gson g = new Gson();
					T data = g.fromJson(je, type);
					
					if (data != null)
					{
						hdto = new HotClipResultDTO<T>(HotClipResultDTO.parseHotResult(data.getResult_code()),
						                               data.getResult_msg(),
						                               data);
						
					}
					else
					{
						hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
					}
				}
				
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				
			}
			
			
			return hdto;
		}
		
		
		public static HotClipResultDTO<HotClipItemform> getHotClipItem(String clipcode, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
		  throws Exception
		{
			 
			HashMap<String, Object> params = new HashMap<String, Object>();
			 
			params.put("shortclip_id", clipcode);
			
			params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		    params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));

			String key = "detail";
			 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			params.put("api_key", api_item.getApiKey());

		            String url = api_item.getUrl();
		            
		            
		            Header[] header = new Header[]{
					        new BasicHeader(
					                "Authorization",
					                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
									                                Base64.NO_WRAP))
		            };

			HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
			InputStream is = response.getEntity().getContent();
			
			  HotClipResultDTO<HotClipItemform> result = parse4(is, mParser, HotClipItemform.class);
			  
			  is.close();
			  return result;
		}
		
		
		/**
		 * JSON-only entry for HotClipItemform types. The Type must be a Class, or the getType cast
		 * throws ClassCastException.
		 */
		public static
		<T extends HotClipItemform> HotClipResultDTO<T> parse4(InputStream is, BaseHttpParser parser, Type type)
		{
		
			getType((Class<?>) type);
			return parseJSON4(is, parser, (Type) type);
		}
		
		/**
		 * Same flow as parseJSON, bounded to HotClipItemform. Failures produce the "Fail To Parse
		 * JSON." DTO with code "1".
		 */
		static
		<T extends HotClipItemform> HotClipResultDTO<T> parseJSON4(InputStream is, BaseHttpParser parser, Type type)
		{
			Thread.currentThread().getStackTrace();
			
			HotClipResultDTO<T> hdto = null;
			JsonElement je = parser.getJsonElementForGson(is);
			try
			{
				if (je == null)
				{
					hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				}
				else
				{
					Gson g = new Gson();
					T data = g.fromJson(je, type);
					
					if (data != null)
					{
						hdto = new HotClipResultDTO<T>(HotClipResultDTO.parseHotResult(data.getResult_code()),
							data.getResult_msg(),
							data);
						
					}
					else
					{
						hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
					}
				}
				
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				
			}
			
			
			return hdto;
		}
		
		
		/**
		 * JSON-only entry for HotClipThemeCodeList types, with the same Class precondition as
		 * parse4.
		 */
		public static
		<T extends HotClipThemeCodeList> HotClipResultDTO<T> parse2(InputStream is, BaseHttpParser parser, Type type)
		{
		 	
			getType((Class<?>) type);
			return parseJSON2(is, parser, (Type) type);
		}

		/**
		 * Same null, mapping and exception handling as parseJSON, for theme code lists.
		 */
		static
		<T extends HotClipThemeCodeList> HotClipResultDTO<T> parseJSON2(InputStream is, BaseHttpParser parser, Type type)
		{
			Thread.currentThread().getStackTrace();
			
			HotClipResultDTO<T> hdto = null;
			JsonElement je = parser.getJsonElementForGson(is);
			try
			{
				if (je == null)
				{
					hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				}
				else
				{
					Gson g = new Gson();
					T data = g.fromJson(je, type);
					
					if (data != null)
					{
						hdto = new HotClipResultDTO<T>(HotClipResultDTO.parseHotResult(data.getResult_code()),
							data.getResult_msg(),
							data);
						
					}
					else
					{
						hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
					}
				}
				
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				
			}
			
			
			return hdto;
		}
		
		//프로그램 장르
		
		
		public static HotClipResultDTO<HotClipListImpl> getHotClipGenre(String key, String[] param, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
		  throws Exception
		{
			 
			// Lists clips by program genre. param must hold at least two values, page_index then
			// program_genre_code; a null or shorter array throws before any request is made.
			HashMap<String, Object> params = new HashMap<String, Object>();
			 params.put("page_index", param[0]);
			params.put("program_genre_code", param[1]);
		    params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
		       params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
			 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			 
			 params.put("api_key", api_item.getApiKey());
			    
		            String url = api_item.getUrl();
		            
		            Header[] header = new Header[]{
					        new BasicHeader(
					                "Authorization",
					                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
									                                Base64.NO_WRAP))
		            };
			  
			HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);
			InputStream is = response.getEntity().getContent();
			  // The try/finally closes the stream whether parsing returns normally or throws.
			  try {
				  return parse(is, mParser, HotClipListImpl.class);
			  } finally {
				  is.close();
			  }
		}
		
		
		// 동영상 재생 URL
		
		
		public static HotClipResultDTO<HotClipAuthUrlListImpl> getHotClipAuthUrl(String RealFilename,  String bitRate, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
		  throws Exception
		{
			 
			// Requests a playback URL for one real file name under the fixed "cdn_play_crtf" key,
			// optionally at a given bitrate, and parses it as HotClipAuthUrlListImpl.
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("beta", "0");  
		   
			
			params.put("device_type",mEnvironment.getAppType2());  
				  
			    	params.put("realfile_name", RealFilename);
			    
				    params.put("cc_code", mEnvironment.getClientInitInfo().getCcCode());
				  params.put("client_ip", Utils.getCurrentMacAddress(MainApp.app));
			    
			    // A null or empty bitRate sends no bitrate parameter.
			    if(bitRate !=null){
			    	if(!"".equals(bitRate)){
			    		// k 가  붙어서 넘어 옴
			    		bitRate = bitRate.replace("k", "");
			    // replace drops every "k" and one is put back in front, so "1000k" becomes
			    // "k1000", and an input already written as "k1000" also stays "k1000".
			    params.put("bitrate", "k" +  bitRate);
			    	}
			    }
			
			String key = "cdn_play_crtf";	
			    
			    
				 Config.HotClipApiItemImpl api_item = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(key);
			     params.put("api_key", api_item.getApiKey());
			            String url = api_item.getUrl();
			            
			            
			            	Header[] header = new Header[]{
								        new BasicHeader(
								                "Authorization",
								                "Basic " + Base64.encodeToString(("YOUR_API_USER" + ":" + "YOUR_API_PASSWORD").getBytes(),
												                                Base64.NO_WRAP))
			            };
			 
				HttpResponse response = mParser.requestKBase(url, params, api_item.getMethod(), key, null, null, header);     
				InputStream is = response.getEntity().getContent();
				  
				  // Uses the JSON-only parse3 path, and the stream is closed once parsing returns.
				  HotClipResultDTO<HotClipAuthUrlListImpl> result = parse3(is, mParser, HotClipAuthUrlListImpl.class);
				  
				  is.close();
				  return result;
		}
	 	
		
		/**
		 * JSON-only entry for HotClipAuthUrlList types. The Type must be a Class.
		 */
		public static
		<T extends HotClipAuthUrlList> HotClipResultDTO<T> parse3(InputStream is, BaseHttpParser parser, Type type)
		{
		 	
			getType((Class<?>) type);
			return parseJSON3(is, parser, (Type) type);
		}

		/**
		 * Same null, mapping and exception handling as parseJSON, for playback URL lists.
		 */
		static
		<T extends HotClipAuthUrlList> HotClipResultDTO<T> parseJSON3(InputStream is, BaseHttpParser parser, Type type)
		{
			Thread.currentThread().getStackTrace();
			
			HotClipResultDTO<T> hdto = null;
			JsonElement je = parser.getJsonElementForGson(is);
			try
			{
				if (je == null)
				{
					hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				}
				else
				{
					Gson g = new Gson();
					
					T data = g.fromJson(je, type);
					
					if (data != null)
					{
						hdto = new HotClipResultDTO<T>(HotClipResultDTO.parseHotResult(data.getResult_code()),
							data.getResult_msg(),
							data);
						
					}
					else
					{
						hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
					}
				}
				
			}
			catch (Exception e)
			{
				BaseLog.e(e);
				hdto = new HotClipResultDTO<T>("1", "Fail To Parse JSON.");
				
			}
			
			
			return hdto;
		}
	
		
	

    /**
     * Classifies a result class as XML or JSON by looking for XMLData among its interfaces.
     */
    static int getType(Class<?> type){

		// getInterfaces lists only interfaces the class itself declares, so a class that inherits
		// XMLData through a superclass or sub-interface is treated as JSON.
		Type[] t = type.getInterfaces();
		if(t != null )
		{
			for(Type t_: t )
			{
				if (t_ == XMLData.class)
				{
					
					return TYPE_XML;
				}
			}
			// Any class without XMLData falls back to JSON, so only TYPE_XML or TYPE_JSON is ever
			// returned.
			return TYPE_JSON;
		} 
		else return TYPE_JSON;
	}
	
	
}
