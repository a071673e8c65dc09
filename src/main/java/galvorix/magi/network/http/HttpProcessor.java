/*
 * Runs one HTTP exchange as a task step. It opens a connection for an HttpRequest, attaching
 * stored cookies and the User-Agent, then lets the request write itself. An optional HttpReader
 * turns the reply into an HttpResponse. Cookies from every reply go back into one jar shared by
 * all calls on this instance. Failures are wrapped in HttpProcessException with a code naming the
 * stage.
 */
package galvorix.magi.network.http;

import com.sonalb.net.http.cookie.Client;
import com.sonalb.net.http.cookie.CookieJar;
import com.sonalb.net.http.cookie.MalformedCookieException;

import galvorix.magi.Module;
import galvorix.magi.tasks.Processor;
import galvorix.magi.tasks.TaskMonitor;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpProcessor extends Module implements Processor<HttpResponse>{
    //2M Processing
    public final static int CHECK_FREQUENCY = 1024 << 11;
	/**
	 * Sent as the User-Agent header on every connection this instance opens.
	 */
	private final String userAgent;
    private Client client;
    private CookieJar cj;

    /**
     * The Module superclass constructor runs first, so Magi must already be initialized.
     */
    public HttpProcessor(String userAgent){
    	this.userAgent = userAgent;
        this.client = new Client();
        this.cj = new CookieJar();
    }
	@Override
	public void init() 
	{
		
	}

	@Override
	public void destroy() 
	{

	}

	protected HttpURLConnection openConnection(HttpRequest req) throws Exception{
		// The URL comes from req.getURL, so for GET it already includes the query. A null URL
		// fails here and is reported with code 1.
		HttpURLConnection conn = (HttpURLConnection)new URL(req.getURL()).openConnection();
		client.setCookies(conn, cj);
		conn.addRequestProperty("User-Agent", userAgent);
		return conn;
	}
	
	/**
	 * Only moves the reply's cookies into the shared jar. Malformed cookies are printed and
	 * dropped rather than failing the call.
	 */
	protected void closeConnection(HttpURLConnection conn, HttpResponse res){
        try {
            cj.addAll(client.getCookies(conn));
        } catch (MalformedCookieException e) {
            e.printStackTrace();
        }
    }

	@Override
	public HttpResponse process(TaskMonitor monitor, Object... params) throws HttpProcessException 
	{
		// Expects the request at index 0 and the reader (or null) at index 1. The casts sit
		// outside the try blocks, so a wrong type escapes as ClassCastException.
		HttpRequest req = (HttpRequest)params[0];
        HttpReader reader = (HttpReader)params[1];
		HttpURLConnection conn;
        try {
            conn = openConnection(req);
        }catch(Exception e){
            // Codes used: 1 for opening, 2 for a socket timeout while writing or reading, 3 for
            // another write failure, 4 for another read failure.
            throw new HttpProcessException(e, 1);
        }
        try{
			req.writeRequest(conn, monitor);
		}catch(SocketTimeoutException ste){
            throw new HttpProcessException(ste, 2);
        }catch (HttpProcessException hpe){
            throw hpe;
		}catch(Throwable e){
			throw new HttpProcessException(e, 3);
        }
		HttpResponse resp = null;
        // Without a reader nothing is read and null is returned, but the reply's cookies are still
        // collected.
        if(reader == null){
            try {
                closeConnection(conn, resp);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            try{
                resp = reader.readResponse(conn, monitor);
            }catch(SocketTimeoutException ste){
                throw new HttpProcessException(ste, 2);
            }catch (HttpProcessException hpe){
                throw hpe;
            }catch(Throwable t){
                throw new HttpProcessException(t, 4);
            }finally{
                // finally collects cookies even when reading fails or is cancelled.
                try {
                    closeConnection(conn, resp);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

		return resp;
	}

}
