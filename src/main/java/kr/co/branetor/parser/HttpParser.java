package kr.co.branetor.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import java.util.ArrayList;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.io.StreamUnit;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.net.DataGetter;

import kr.co.branetor.kplayer.net.RequestMaker;
import kr.co.branetor.kplayer.tab.MainApp;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.utils.StreamUtils;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * HTTP, HTTPS를 이용하여 데이터를 가져오는 클래스 
 */
public class HttpParser{
	public static final int ENTITY_URL_ENCODED_FORM = 1;
	public static final int ENTITY_MULTIPART = ENTITY_URL_ENCODED_FORM + 1;
	/**
	 * Shared by every HttpParser instance for plain requests. getResponse creates it only when it
	 * is null.
	 */
	private static HttpClient client;
	/**
	 * Shared by every HttpParser instance for HTTPS requests; built once by getHttpsResponse.
	 */
	private static HttpClient httpsClient;
	private Context context;
	/**
	 * Stored and returned by the accessors only; the request methods take their retry count as a
	 * parameter instead.
	 */
	private int defaultRetrial = 5;
	private final String parser_charset;
	boolean logging;
	protected RequestMaker mRequestMaker;
	
	public HttpParser(Context context){
		this(context,"UTF-8");
	}

	private ConnectivityManager mConManager;

	public HttpParser(Context context,String charset){
		this.context = context;
		parser_charset = charset;
		logging = false;
		mRequestMaker = new RequestMaker(context);
		mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/**
	 * @return 재접속 회수를 리턴합니다. 
	 */
	public int getDefaultRetrial() {
		return defaultRetrial;
	}
	
	/**
	 * @param retrial 재접속 회수를 설정합니다
	 * 회수는 접속이 끊긴 경우 재접속할 시도 회수를 지정합니다. 0 이상의 정수가 정해야 합니다
	 */
	public void setDefaultRetrial(int retrial) {
		this.defaultRetrial = retrial;
	}
	
	public boolean isLogging() {
		return logging;
	}

	/**
	 * @param loging 인터넷 접속과정을 로그로 남기게 합니다
	 */
	public void setLogging(boolean loging) {
		this.logging = loging;
	}
	
	protected Context getContext(){
		return context;
	}
	
	public static DefaultHttpClient getThreadSafeClient() {  
		 DefaultHttpClient client = new DefaultHttpClient();  
		 ClientConnectionManager mgr = client.getConnectionManager();  
		 HttpParams params = client.getParams();  
		 // Reuses the first client's default params and scheme registry but swaps in a thread-safe
		 // connection manager, so the one static client can be shared across threads.
		 DefaultHttpClient client2 = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);  
		 return client2;
		}
	
	protected HttpResponse getResponse(HttpRequestBase request,String proxyAddress,int proxyPort, int conTimeOut, int sockTimeOut) throws ClientProtocolException,IllegalStateException, IOException{		
		HttpResponse response = null;
		if (request != null) {
			if(client==null)
				client = getThreadSafeClient();
	
			// These settings are written to the request rather than to the shared client, so they
			// apply to this call only.
			request.getParams().setParameter("http.protocol.expect-continue", false);
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, conTimeOut);  
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, sockTimeOut); 
			// The proxy is cleared explicitly when none is given, so a proxy set by an earlier
			// call does not carry over.
			if(proxyAddress!=null)
				ConnRouteParams.setDefaultProxy(request.getParams(),new HttpHost(proxyAddress,proxyPort));
			else
				ConnRouteParams.setDefaultProxy(request.getParams(),null);
			response = client.execute(request);			
		}
		return response;
	}
	
	protected HttpResponse getHttpsResponse(HttpRequestBase request,String proxyAddress,int proxyPort, int conTimeOut, int sockTimeOut) throws ClientProtocolException, IllegalStateException, IOException{
		HttpResponse response = null;
		if (request != null) {
			// The HTTPS client is built once and shared by later HTTPS calls.
			synchronized (HttpParser.class) {
				if(httpsClient==null)
					httpsClient = getHttpClient();
			}
	
			request.getParams().setParameter("http.protocol.expect-continue", false);
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, conTimeOut);  
			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, sockTimeOut); 
			if(proxyAddress!=null)
				ConnRouteParams.setDefaultProxy(request.getParams(),new HttpHost(proxyAddress,proxyPort));
			else
				ConnRouteParams.setDefaultProxy(request.getParams(),null);
			response = httpsClient.execute(request);			
		}
		
		return response;
	}
	
	private HttpClient getHttpClient() {
	      DefaultHttpClient _client = null;
	       
	      try {
	         SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	         // Certificate hostnames are checked with the library's browser-compatible rule.
	         sf.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	         
	         HttpParams params = new BasicHttpParams();
	         HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	         HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
	         
	         SchemeRegistry registry = new SchemeRegistry();
	         registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	         registry.register(new Scheme("https", sf, 443));
	         
	         ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
	         
	         _client = new DefaultHttpClient(ccm, params);
	         
	      } catch(Exception e) {
	    	  _client = new DefaultHttpClient();
	      }
	      
	      return _client;
	   }
	
	private XmlPullParser getDefaultParser() throws XmlPullParserException {
	    //시스템 디폴트 파서
		XmlPullParserFactory paserCreator=XmlPullParserFactory.newInstance();
		XmlPullParser parser = paserCreator.newPullParser();			

		return parser;
	}
	
	/**
	 * 인터넷 접속을 통해 넘어온 데이터를 기본 시스템 파서(Android SDK에 내장된 파서)를 사용해서 파싱하기 위한 설정을 합니다
	 * @param is 인터넷에서 가져온 데이터의 입력 스트림
	 * @return 데이터를 파싱할 준비가 된 파서를 리턴합니다
	 */
	
	public final XmlPullParser getXmlPullParser(InputStream is) {
		XmlPullParser parser;
		// A null stream or a failed setInput gives null rather than an exception.
		if(is == null) return null;
		
		try {
			parser = getDefaultParser();
			parser.setInput(is, parser_charset);
		} catch (XmlPullParserException e) {
			BaseLog.e(e);
			parser = null;
		}
		return parser;
	}

	
	/**
	 * http 의 xml 응답데이터를 시스템 디폴트 dom파서를 사용해서 해당하는 Document를 얻을 수 있게 설정합니다.
	 * @param is 인터넷에서 가져온 데이터의 입력 스트림
	 * @return 데이터를 파싱할 준비가 된 Document객체를 리턴합니다
	 */
	public final Document getDocument(InputStream is) {
		Document document=null;
		
		if(is!=null){
			try{
				DocumentBuilderFactory domFactory=DocumentBuilderFactory.newInstance();
				// The default factory is not namespace aware, so namespaced element lookups on the
				// result would not match without this.
				domFactory.setNamespaceAware(true); // never forget this
				DocumentBuilder builder=domFactory.newDocumentBuilder();
				document=builder.parse(is);		
			}catch (ParserConfigurationException e) {
				BaseLog.e(e);
			}catch (SAXException e) {
				BaseLog.e(e);
			}catch (IOException e) {
				BaseLog.e(e);
			}		
		} 
		
		// Null when the stream is null or parsing fails for any reason; the cause is only logged.
		return document;
	}
	
	/**
	 * http 의 json 응답요청을 처리하기 위한 함수
	 * @param is 응답 데이터의 입력 스트림
	 * @return 파싱 결과 입니다.
	 */
	public final JSONObject getJSONObject(InputStream is) {
		// Malformed JSON yields null; the error is logged, not thrown.
		JSONObject jObj;
		try {
			String jsontext = StreamUnit.convertStreamToString(is);
			jObj = new JSONObject(jsontext);
		} catch (JSONException e) {
			BaseLog.e(e);
			jObj = null;
		}
		return jObj;
	}
	
	/**
	 * http 의 json 응답요청을 처리하기 위한 함수
	 * @param is 응답 데이터의 입력 스트림
	 * @return 파싱 결과 입니다.
	 */
	public final JSONArray getJSONArray(InputStream is) {
		JSONArray jArr;
		try {
			String jsontext = StreamUnit.convertStreamToString(is);
			jArr = new JSONArray(jsontext);
		} catch (JSONException e) {
			BaseLog.e(e);
			jArr = null;
		}
		return jArr;
	}
	
	
	/**
	 * http request를 만들고 만들어진 request를 실행한 후, 그 응답을 리턴하는 함수입니다.
	 * @param url URL
	 * @param params 파라미터 이름과 값
	 * @param entity_type 파라미터의 형식
	 * @param method 데이터 get,post
	 * @param file_path 로그 파일명
	 * @return 응답, request가 만들어지지 않은 경우 null값을 리턴합니다
	 */
	public final HttpResponse request(String url,Map<String ,Object> params,int entity_type,String method,String file_path, Header[] headers,int retrial, int conTimeOut, int sockTimeOut) throws IllegalStateException,ClientProtocolException, IOException {
		// Keys and values are gathered in the same pass, so names[i] always pairs with values[i].
		if(params != null){
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();
			for(String name : params.keySet()){
				keys.add(name);
				values.add(params.get(name));
			}
			String[] k = new String[keys.size()];
			// Sends a null proxy and port -1, so this overload always connects directly.
			return request(url, keys.toArray(k), values.toArray(), entity_type, method, file_path, null, -1,retrial,conTimeOut,sockTimeOut,headers);
		}else{
			return request(url, null, null, entity_type, method, file_path, null, -1,retrial, conTimeOut, sockTimeOut,headers);
		}
	}
	
	/**
	 * http request를 만들고 만들어진 request를 실행한 후, 그 응답을 리턴하는 함수입니다.
	 * gzip으로 인코딩된 응답은 풀어서 리턴합니다
	 * @param url URL
	 * @param names 파라미터 이름
	 * @param values 파라미터값
	 * @param entity_type 파라미터의 형식
	 * @param method 데이터 get,post
	 * @param file_path 로그 파일명
	 * @return 응답, request가 만들어지지 않은 경우 null값을 리턴합니다
	 */
	public final HttpResponse request(String url,String[] names,Object[] values,int entity_type,String method,String file_path,String proxyAddress, int proxyPort,int retrial, int conTimeOut, int sockTimeOut, Header[] headers) throws ClientProtocolException, IllegalStateException, IOException{
		HttpResponse response=null;
		
		if(url==null) throw new IllegalArgumentException("URL can not be null.");
		// An offline device throws here before any request is built.
		if(!isNetworkAvailable()) throw new IllegalStateException("Network is not available");
		HttpRequestBase request = mRequestMaker.getRequest(url, names, values, entity_type, method, headers, parser_charset);
		try{
			// Any URL containing the text "https" anywhere goes to the HTTPS client.
			if(url.contains("https")){
				response=getHttpsResponse(request,proxyAddress,proxyPort,conTimeOut,sockTimeOut);
			}else{
				response=getResponse(request,proxyAddress,proxyPort,conTimeOut,sockTimeOut);
			}
			// A null response means RequestMaker built no request; it is returned without gzip
			// handling or logging.
			if(response == null) return response;
		}catch(ClientProtocolException e){
			if(isLogging())	log(e,url,names,values,method,file_path);
			throw e;
		}catch(IllegalStateException e){
			if(isLogging())	log(e,url,names,values,method,file_path);
			throw e;
		}catch(IOException e){
			// Only connect and socket timeouts are retried; every other I/O error is logged and
			// rethrown at once. Here retrial counts total attempts: with retrial 3 the request is
			// sent at most 3 times, and 1 or less means a single attempt.
			if(e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException){
				if(retrial>1) return request(url, names, values, entity_type, method, file_path,proxyAddress,proxyPort,retrial-1, conTimeOut, sockTimeOut,headers);
				if(isLogging())	log(e,url,names,values,method,file_path);
				throw e;
			}else{
				if(isLogging())	log(e,url,names,values,method,file_path);
				throw e;
			}
		}
		HttpEntity entity = response.getEntity();
		Header ceheader = entity.getContentEncoding();
		// Only a gzip content encoding is unwrapped, so callers read plain bytes; other encodings
		// are left as they are.
		if (ceheader != null) {
			InputStream is = null;
			HeaderElement[] codecs = ceheader.getElements();
			for (int i = 0; i < codecs.length; i++) {
				if (codecs[i].getName().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(entity.getContent());
					response.setEntity(new InputStreamEntity(is, -1));
				}
			}
		}
		
		// The response log overload returns the response unchanged.
		return isLogging()?log(response,url,names,values,method,file_path):response;
	}
	
	/**
	 * http request를 실행해서 데이터를 가져오는 함수입니다.
	 * @param request 실행할 request
	 * @param filePath 로그 파일명
	 * @return 응답을 리턴합니다
	 */
	public final HttpResponse request(HttpRequestBase request,String filePath,String proxyAddress, int proxyPort, int retrial, int conTimeOut, int sockTimeOut) throws ClientProtocolException, IllegalStateException, IOException{
		HttpResponse response=null;
		if(request==null) throw new IllegalArgumentException("URL can not be null.");
		if(!isNetworkAvailable()) throw new IllegalStateException("Network is not available");
		
		String url = request.getURI().toString();
		HttpParams logging_params=null;
		// The params are copied before execution so the log sees them as they were sent.
		if(isLogging()) logging_params=request.getParams().copy();

		// Resolves the proxy host when one is given, otherwise the URL's host, and throws
		// IllegalStateException if it is unknown, before any connection is tried.
		ensureRouteToHost(url,proxyAddress);
		try{
			// This overload always uses the plain client path, even for an https URL, and never
			// unwraps gzip.
			response=getResponse(request,proxyAddress,proxyPort,conTimeOut,sockTimeOut);
		}catch(ClientProtocolException e){
			if(isLogging())	log(e,url,logging_params,request.getMethod(),filePath);
			throw e;
		}catch(IllegalStateException e){
			if(isLogging())	log(e,url,logging_params,request.getMethod(),filePath);
			throw e;
		}catch(IOException e){
			if(e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException){
				// Here retrial counts extra attempts: with retrial 2 the request is sent at most 3
				// times, and 0 means a single attempt.
				if(retrial>0) return request(request, filePath, proxyAddress, proxyPort, retrial-1, conTimeOut, sockTimeOut);
				if(isLogging())	log(e,url,logging_params,request.getMethod(),filePath);
				throw e;
			}else{
				if(isLogging())	log(e,url,logging_params,request.getMethod(),filePath);
				throw e;
			}
		}
		if(response==null)
			return response;
		else
			return isLogging()?log(response,url,logging_params,request.getMethod(),filePath):response;
	}
		
	/**
	 * 네트워크 가능 유무 
	 * @return 네트워크 가능한 상태라면 true, 불가능한 상태라면 false 
	 */
	public boolean isNetworkAvailable() {
		// No active network at all counts as unavailable.
		NetworkInfo networkInfo = mConManager.getActiveNetworkInfo();
		if (networkInfo == null) return false;
		return networkInfo.isAvailable();
	}
	
	
	/**
	 * @param url URL
	 * @throws IllegalStateException 이 url이 유효하지 않은 경우
	 */
	protected void ensureRouteToHost(String url,String proxyAddress) throws IllegalStateException{
		int inetAddr;
	    if(proxyAddress!=null){
	    	inetAddr = lookupHost(proxyAddress);
	    	if (inetAddr == -1) {
	            throw new IllegalStateException("Cannot establish route for " + url + ": Unknown host");
		    }
	    }else{
	    	Uri uri = Uri.parse(url);
	    	inetAddr = lookupHost(uri.getHost());
	    	if (inetAddr == -1) {
	            throw new IllegalStateException("Cannot establish route for " + url + ": Unknown host");
		    }
	    }
	}
	
	/**
	 * host 주소로부터 ip주소를 얻습니다
	 * host주소란 http주소 중 호스트 주소필드입니다. ex) http://www.naver.com에서 www.naver.com
	 * @param hostname
	 * @return ip주소, 찾을 수 없는 경우 -1
	 */
	public static int lookupHost(String hostname) {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            return -1;
        }
        byte[] addrBytes;
        int addr;
        addrBytes = inetAddress.getAddress();
        addr = ((addrBytes[3] & 0xff) << 24)
                | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8)
                |  (addrBytes[0] & 0xff);
        return addr;
    }

	private String streamToString(InputStream is) throws IOException {
		return StreamUtils.getStreamContents(is);
	}

	
	/**
	 * Sends only the URL and the exception text, and only when the environment's log switch is on.
	 * Failures while sending are swallowed, so the caller still rethrows the original exception.
	 */
	private void log(Throwable e, String url, HttpParams loggingParams, String method, String logFileName){
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		if(ae.isLogOn()){
			try{
				String tmp;
				DataGetter dg = MainApp.app.getDataGetter();
				tmp="URL = " + url + "\n"
						+ e.getMessage() + " " + e.toString();
				dg.sendLog(AppEnvironmentFactory.getDefaultEnvironment().getAppType2(), tmp);
			}catch(Exception err){}
		}
	}
	

	private void log(Throwable e, String url, String[] names, Object[] values, String method, String logFileName){	
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		if(ae.isLogOn()){
			try{
				String tmp;
				DataGetter dg = MainApp.app.getDataGetter();
				tmp="URL = " + url + "\n"
						+ e.getMessage() + " " + e.toString();
				dg.sendLog(AppEnvironmentFactory.getDefaultEnvironment().getAppType2(), tmp);
			}catch(Exception err){}
		}
	}
	

	/**
	 * Passes the response through untouched; the request methods rely on getting the same object
	 * back.
	 */
	private HttpResponse log(HttpResponse response, String url, HttpParams loggingParams, String method, String logFileName){
		return response;
	}
	
	private HttpResponse log(HttpResponse response, String url, String[] names, Object[] values, String method, String logFileName){
		return response;
	}
}
