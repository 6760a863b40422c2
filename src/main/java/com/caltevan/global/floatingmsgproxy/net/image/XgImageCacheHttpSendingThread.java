/*
 * Executes one queued image GET per run and reports the outcome to the manager's handler. run
 * calls doHTTPSend, which claims the first request whose sending flag is clear while holding the
 * manager's semaphore. It then executes that request with the manager's shared HttpClient under a
 * partial wake lock. On a 200 response it names the file from the URI host, the current time and a
 * class-wide counter, and writes the body from a helper thread that it joins. Failures are folded
 * into status codes, and the finally block builds an ImageCacheResponse, dequeues the request,
 * posts PROCESS_HTTP_RESPONSE and releases the wake lock.
 */
package com.caltevan.global.floatingmsgproxy.net.image;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.webkit.MimeTypeMap;

import com.caltevan.global.floatingmsgproxy.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Runnable that takes one unsent request from the manager's queue, executes it, saves a 200 body
 * to a file and always posts a result message (PROCESS_HTTP_RESPONSE) to the manager's handler,
 * even on failure.
 */
class XgImageCacheHttpSendingThread implements Runnable
{

  private static final String TAG = "SPLASH_IMAGE_CACHE";

  /**
   * Manager that supplies the queue, semaphore, client, context, handler and target directory.
   */
  ImageCacheHttpMgr         mHttpMgrInst;
  /**
   * Set just before the save thread starts, and saveFile reads it to build the path.
   */
  String                    mFileName;
  /**
   * Written by doHTTPSend; fileNameGenerator reads its Content-Type headers and saveFile reads its
   * entity.
   */
  HttpResponse              mResponse;
  /**
   * Class-wide counter appended to every name, so two names made in the same millisecond still
   * differ.
   */
  static Integer            mFileSavingCount = 0;

  /**
   * Static, and reassigned from the manager at the start of every doHTTPSend.
   */
  static HttpClient         mHttpClient      = null;

  XgImageCacheHttpSendingThread(ImageCacheHttpMgr httpMgr) {
    mHttpMgrInst = httpMgr;
  }

  public void run() {
    doHTTPSend();
  }

  /**
   * Walks the queue in order and flags the first unflagged request as sending before the semaphore
   * is released, so another sender holding the same semaphore skips it. Returns null when the
   * queue is empty or every request is already flagged.
   */
  private synchronized ImageCacheHttpGetRequest getFirstWaitReq() {
    ImageCacheHttpGetRequest result = null;

    mHttpMgrInst.getSemaphore().acquireUninterruptibly();
    ArrayList<ImageCacheHttpGetRequest> reqQueue = mHttpMgrInst.getHttpReqQueue();

    for (ImageCacheHttpGetRequest req : reqQueue) {
      if (!req.getSendingFlag()) {
        result = req;
        req.setSendingFlag(true);
        break;
      }
    }
    mHttpMgrInst.getSemaphore().release();

    return result;
  }

  /**
   * Returns after only a log line when the client is null, the queue is empty or nothing is
   * claimable. Once a request is claimed, the finally block runs whatever happens, so exactly one
   * response message is posted for it.
   */
  public void doHTTPSend() {
    Log.i(TAG, "XgImageCacheHttpSendingThread : doHTTPSend Called !!!");
    ArrayList<ImageCacheHttpGetRequest> reqQueue = mHttpMgrInst.getHttpReqQueue();

    mHttpClient = mHttpMgrInst.getHttpClient();
    if(mHttpClient != null)
    {
      // This emptiness check runs outside the semaphore, so getFirstWaitReq can still find nothing
      // and return null.
      if (!reqQueue.isEmpty()) {
        ImageCacheHttpGetRequest req = getFirstWaitReq();
        if (req == null) {
          Log.d(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : NOTHING to SEND");
          return;
        }

        int fwkID = req.getFwkReqID();
        // Default port of the registered http scheme, read before the request runs and used only
        // when the scheme is restored in finally.
        int serverPort = mHttpClient.getConnectionManager().getSchemeRegistry().getScheme("http").getDefaultPort();
        // Starts as 200, and each failure path below overrides it.
        int statusCode = HttpStatus.SC_OK;
        boolean bRestoreHttpScheme = false;
        boolean bNetworkUnreachable = false;
        boolean bInterruptedIO = false;
        String responseContent = null;
        // Declared outside the try so that finally can release it even when a later step throws.
        PowerManager.WakeLock wl = null;

        extractPortNumber(req.getURI().toString());

        try {

          PowerManager pm = (PowerManager) mHttpMgrInst.getContext().getSystemService(Context.POWER_SERVICE);
          // A partial wake lock keeps the CPU running, though the screen may turn off, while the
          // request and the file write complete.
          wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
          wl.acquire();

          printLog(req);
          
          try {
            // Execute the request
            mResponse = mHttpClient.execute(req);
            Log.d(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : httpClient.execute(req) - CALLED~");
          } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Happens with there was a problem processing the HTTP protocol
            Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : Error in the HTTP protocol!!");
            // Aborting marks the request, and isAborted later routes it to the error-code branch
            // instead of reading mResponse.
            req.abort();
          } catch (InterruptedIOException e) {
            Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : InterruptedIOException : " + e.getMessage());
            Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : The process reading/writing to a stream has been interrupted OR " +
                    "Socket timeout occurs before the request has completed!!");
            // Happens when a thread reading or writing to a stream is interrupted
            // or the socket times out
            bInterruptedIO = true;
            req.abort();
          } catch (SocketException e) {
            e.printStackTrace();
            // Only this exact message counts as unreachable; any other socket error ends as 1001.
            if ("Network unreachable".equals(e.getMessage())) {
              bNetworkUnreachable = true;
            }
            // Happens when there was an error during socket creation or
            // setting a socket option.
            Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : Error during socket creation or setting options!!");
            req.abort();
          } catch (UnknownHostException e) {
            e.printStackTrace();
            // An unresolvable host is reported the same way as an unreachable network, with 1009.
            bNetworkUnreachable = true;
            req.abort();
          } catch (IllegalArgumentException e) {
            e.printStackTrace();
            req.abort();
          }
          catch (Exception e) {
              e.printStackTrace();
              Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : Exception");
              req.abort();
          }


          // Aborted requests map to 1009 when the network was unreachable, 1010 after an
          // interrupted read or write, and 1001 otherwise.
          if (!req.isAborted()) {
            if (mResponse != null) {
              // Non-200 codes such as 404 are passed on as the status, with null content.
              statusCode = mResponse.getStatusLine().getStatusCode();

              if (statusCode == HttpStatus.SC_OK) {
                // The response content is the generated file name, not the full path.
                mFileName = fileNameGenerator(req.getURI().toString());
                responseContent = mFileName;

                // The helper thread is named after the file, and join blocks this thread until the
                // write ends, so the send stays synchronous.
                SaveReceivedFile fileSaveThread = new SaveReceivedFile(mFileName);
                fileSaveThread.start();
                try {
                  fileSaveThread.join();
                  // Exceptions do not cross threads, so the one the save thread recorded is
                  // rethrown here to reach the Throwable handler.
                  Throwable e = fileSaveThread.getException();

                  if (e != null) {
                    throw e;
                  }
                } catch (InterruptedException e) {
                  // If this thread is interrupted while joining, the status stays 200 and the
                  // content keeps the file name.
                  e.printStackTrace();
                } catch (Throwable e) {
                  e.printStackTrace();
                  // A failed write reports 1002 and clears the content, so the receiver gets no
                  // file name.
                  statusCode = 1002;
                  responseContent = null;
                }
              } else {
                // the unread body would keep its connection from the pool
                EntityUtils.consumeQuietly(mResponse.getEntity());
              }
            } else {
              Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() - mResponse is NULL !!!!!!! ");
              // Thrown into the outer catch, which turns it into 1001 with null content.
              throw new Exception("Response is Null.");
            }
          } else {
            if (bNetworkUnreachable) {
              statusCode = 1009;
            } else if (bInterruptedIO) {
              statusCode = 1010;
            } else {
              statusCode = 1001;
            }
          }
        } catch (Exception e) {
          // Catches anything not handled inside, such as the null response or a wake lock failure.
          statusCode = 1001;
          e.printStackTrace();
        } finally {
            ImageCacheResponse resp = new ImageCacheResponse(fwkID, statusCode, responseContent);
            printLog(resp);

            Handler handler = mHttpMgrInst.getHandler();
            // The request leaves the queue whatever the outcome, so it is never sent again.
            mHttpMgrInst.dequeueHttpRequest(req);
            Message msg = handler.obtainMessage(ImageCacheThreadMessageType.PROCESS_HTTP_RESPONSE, 0, 0, resp);
            handler.sendMessage(msg);

            if (bRestoreHttpScheme) {
                Log.i(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() - restore http scheme with port[" + serverPort + "]");
                mHttpMgrInst.registerHttpScheme(serverPort);
            }

            // Stays null when the failure happened before the lock was created.
            if (wl != null) {
                wl.release();
            }

        }

      } else {
        Log.d(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() : NOTHING to SEND");
      }
    }
    else
    {
        Log.e(TAG, "XgImageCacheHttpSendingThread : doHTTPSend() - mHttpClient is NULL !!!!!!! ");
    }

  }

  /**
   * Logs only when the service flag is set, and swallows exceptions so that logging cannot change
   * the send's outcome.
   */
  private void printLog(ImageCacheHttpGetRequest request) {
    boolean isLoggable = ImageCacheService.mbIsLoggable;
    try {
      if (isLoggable) {
        Log.d(TAG, "############################################################################################");
        Log.d(TAG, "# XG IMAGE-CACHE HTTP REQUEST :                                                           #");
        Log.d(TAG, "############################################################################################");
        Log.d(TAG, "# Req ID      = " + request.getFwkReqID());
        Log.d(TAG, "# URI         = " + request.getURI().toString());
        Log.d(TAG, "# RequestLine = " + request.getRequestLine().toString());
        Header[] allHeaders = request.getAllHeaders();
        StringBuilder headerInfo = new StringBuilder();

        for (int i = 0; i < allHeaders.length; i++) {
          headerInfo.delete(0, headerInfo.length());
          headerInfo.append("# Headers     = ");
          headerInfo.append(allHeaders[i].getName());
          headerInfo.append(": ");
          headerInfo.append(allHeaders[i].getValue());
        }

        Log.d(TAG, "# Method      = HTTP-GET");

        Log.d(TAG, "############################################################################################");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Same guard as the request log, showing the ID, status and saved name that will be posted.
   */
  private void printLog(ImageCacheResponse response) {
    if (ImageCacheService.mbIsLoggable) {
      try {
        Log.d(TAG, "############################################################################################");
        Log.d(TAG, "# XG IMAGE-CACHE HTTP RESPONSE :                                                          #");
        Log.d(TAG, "############################################################################################");
        Log.d(TAG, "# Req ID       = " + response.getFwkID());
        Log.d(TAG, "# HttpStatus   = " + response.getHttpStatusCode());
        Log.d(TAG, "# ImageCache Path = " + response.getContent());
        Log.d(TAG, "############################################################################################");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Creates the directory (one level only) and the file when they are missing, then writes the
   * entity and syncs it to disk before closing. If the file still cannot be written, it throws.
   */
  private void saveFile() throws IOException, SecurityException {

    Log.i(TAG, "XgImageCacheHttpSendingThread : saveFile Called !!!");
    HttpEntity respEntity = mResponse.getEntity();
    // mkdir creates only the last level, so with a missing parent the directory stays absent, file
    // creation is skipped and the IOException below follows.
    File directory = new File(mHttpMgrInst.getReceivedFileDir());
    if (directory.exists() == false) {
      directory.mkdir();
      Log.d(TAG, "XgImageCacheHttpSendingThread :  make directory...");
    }

    File file = new File(directory.getPath() + File.separator + mFileName);
    if (!file.exists() && directory.exists()) {
      file.createNewFile();
    }

    // Also catches an existing file that is read-only.
    if (file.exists() && file.canWrite()) {
      FileOutputStream fos = new FileOutputStream(file);
      try {
        respEntity.writeTo(fos);
        // Syncing before close puts the bytes on storage before the name is reported to the
        // handler.
        fos.getFD().sync();
      } finally {
        fos.close();
      }
    } else {
      throw new IOException("Cannot write " + file);
    }

  }

  private String fileNameGenerator(String reqUri) {

    // The class is the lock: the counter's Integer object is replaced on every name.
    synchronized (XgImageCacheHttpSendingThread.class) {
      MimeTypeMap mtm = MimeTypeMap.getSingleton();
      int pos = reqUri.indexOf("://");
      String extTemp = null;
      String ext = null;
      // Drops the scheme; a URI without "://" is used whole.
      String name = (pos != -1) ? reqUri.substring(pos + "://".length()) : reqUri;
      Long millisecond = System.currentTimeMillis();

      // Keeps only the authority by cutting at the first slash, then cuts any port after the
      // colon.
      pos = name.indexOf('/');
      if (pos != -1) name = name.substring(0, pos);

      pos = name.indexOf(':');
      if (pos != -1) name = name.substring(0, pos);

      // Wraps back to 0 if the increment overflows past Integer.MAX_VALUE.
      mFileSavingCount = mFileSavingCount + 1;
      if (mFileSavingCount < 0) {
        mFileSavingCount = 0;
      }

      pos = reqUri.lastIndexOf('/');
      if (pos != -1) {
        // The segment keeps its leading slash; a query string stays attached, so "pic.png?x=1"
        // gives the extension "png?x=1", which is then checked against the MIME map.
        extTemp = reqUri.substring(pos, reqUri.length());
      }

      if (extTemp != null) {
        pos = extTemp.lastIndexOf('.');
      }

      if (pos != -1 && extTemp != null) {
        ext = extTemp.substring(pos + 1, extTemp.length());
      }

      if (ext != null) {
        if (mtm.getMimeTypeFromExtension(ext) == null) {
          Header[] headers = mResponse.getHeaders(HTTP.CONTENT_TYPE);
          if (headers != null && headers.length > 0) {
            ext = mtm.getExtensionFromMimeType(headers[0].getValue());
          }
        }
      }

      if (ext == null) {
        ext = "file";
      }
      // Dots in the host become underscores, so the only dot left is the one before the extension.
      name = name.replace('.', '_') + "_" + millisecond.toString() + "_" + mFileSavingCount + "." + ext;

      Log.d(TAG, "XgImageCacheHttpSendingThread : fileNameGenerator : Generated Name = [" + name + "]");
      return name;
    }
  }

  /**
   * Runs saveFile on its own thread and keeps any IOException or SecurityException for the joining
   * thread; other exceptions are not recorded.
   */
  private class SaveReceivedFile extends Thread {
    private Throwable mException = null;

    public SaveReceivedFile(String threadName) {
      super(threadName);
    }

    public Throwable getException() {
      return mException;
    }

    public void run() {
      mException = null;

      try {
        saveFile();

      } catch (IOException e) {
        e.printStackTrace();
        mException = e;
      } catch (SecurityException e) {
        e.printStackTrace();
        mException = e;
      }

    }
  }

  private int extractPortNumber(String url) {
    int portNum = 0;

    int colonIndex = url.indexOf("://");

    if (colonIndex != -1) {
      // Without "://" the search starts at -1, which indexOf treats as the start of the string.
      colonIndex = colonIndex + "://".length();
    }

    int startPortIndex = url.indexOf(':', colonIndex);
    if (startPortIndex != -1) {
      startPortIndex++;
      try {
        int endPortIndex = url.indexOf('/', startPortIndex);
        if (endPortIndex != -1) {
          String portStr = url.substring(startPortIndex, endPortIndex);
          if (!portStr.equals("")) portNum = Integer.parseInt(portStr);
        } else {
          portNum = Integer.parseInt(url.substring(startPortIndex));
        }

      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    return portNum;
  }

}
