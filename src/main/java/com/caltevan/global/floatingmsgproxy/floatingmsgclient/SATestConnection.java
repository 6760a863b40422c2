/*
 * Handles one Samsung Accessory socket connection on channel 203 together with a file-transfer
 * session bound to the same agent. Each JSON payload from the peer does one of two things. It can
 * ask for a file under DEST_PATH to be sent back through SAServiceProviderImpl.agent. Or it can
 * carry a message, which is wrapped in an AirMessage, handed to ProxyMgr.instance and written to
 * datas.txt. Files pushed by the peer are received into a timestamped .amr path kept in the static
 * mVoicePath, and later voice messages refer to that path. initialize must succeed before
 * transfers can be sent or received, because it creates mFt.
 */
package com.caltevan.global.floatingmsgproxy.floatingmsgclient;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.caltevan.global.floatingmsgproxy.ProxyApplication;
import com.caltevan.global.floatingmsgproxy.airmsg.AirMessage;
import com.caltevan.global.floatingmsgproxy.mgr.ProxyMgr;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.samsung.android.sdk.accessoryfiletransfer.SAFileTransfer;
import com.samsung.android.sdk.accessoryfiletransfer.SAft;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SATestConnection extends SASocket implements SAFileTransfer.EventListener {
	
	/**
	 * Set to the agent at the end of a successful initialize and shared by every instance, so it
	 * stays null until then.
	 */
	public static Context context=null;
    public static final String TAG = "floatingmsgclient--connection";
    public static final int CHANNEL_ID = 203;
    /**
     * Holds the last path chosen in onTransferRequested and is null before the first request. A
     * voice message that arrives before its file is requested therefore carries the previous path,
     * or null.
     */
    public static String mVoicePath;
    
    /**
     * Received files are written here, and only files inside this directory may be sent back on
     * request.
     */
    private static final String DEST_PATH = "/storage/emulated/legacy/quicktalk";
    
    
    /**
     * Tells the owner when the service connection is lost, so it can drop this socket.
     */
    public interface ISocketNotiAcceptor {
        public void onSocketClosed(SATestConnection socket);
    }

    private ISocketNotiAcceptor mSockNotiAcceptor;
    private SAFileTransfer mFt;
    private SAFileTransfer.EventListener mFtCallback;

    public SATestConnection() {
        super("SATestConnection");
        Log.d(TAG, "Socket created");
    }

    /**
     * If SAft fails to initialize, the method returns before mFt, mSockNotiAcceptor and context
     * are set, so all three stay null.
     */
    public void initialize(SAAgent agent, ISocketNotiAcceptor sockNotiAcceptor ) {
        Log.d(TAG, "SATestConnection.initialize()");
        SAft SAftPkg = new SAft(); 
        try { 
        	SAftPkg.initialize(agent); 

		} catch (SsdkUnsupportedException e) { 
			if (e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
				Log.d(TAG, "<<<SAft Cannot initialize, DEVICE_NOT_SUPPORTED"); 
			} else if (e.getType() == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
				Log.d(TAG, "<<<SAft Cannot initialize, LIBRARY_NOT_INSTALLED."); 
			} else { 
				Log.d(TAG, "<<<SAft Cannot initialize, unknown..");
			}
			e.printStackTrace(); 
			return;
		}catch (Exception e1) {
			Log.d(TAG, "<<<SAft Cannot initialize, SAFileTransfer");
			e1.printStackTrace();
			return;
		}
        // Passing this makes the same object both the socket and the transfer listener, so
        // transfer events reach the methods below.
        mFt= new SAFileTransfer(agent, this);
        mSockNotiAcceptor = sockNotiAcceptor;
        context=agent;
    }

    @Override
    public void onError(int channelId, String errorMessage, int errorCode) {
        Log.d(TAG, "<<< SATestConnection.onError()");
        Log.d(TAG, "    channelId : " + channelId);
        Log.d(TAG, "    errorMessage : " + errorMessage);

        switch (errorCode) {
        case 2561:
            Log.d(TAG, "    errorCode : ERROR_CONNECTION_CLOSED");
            break;
        default:
            Log.d(TAG, "    errorCode : " + errorCode);
            break;
        }
    }
	// Data from the peer agent is either a file request or a message that is forwarded to ProxyMgr and saved into datas.txt
    @Override
    public void onReceive(int channelId, byte[] data) {
        Log.d(TAG, "<<< SATestConnection.onReceive()");
        Log.d(TAG, "    channelId : " + channelId);
        // Decodes with the platform default charset.
        String dataStr = new String(data);
        Log.d(TAG, "    dataStr : " + dataStr);
        AirMessage message = new AirMessage();
        Bundle datas = new Bundle();
        try {
            // Malformed JSON or a missing key throws JSONException and drops the whole payload
            // after logging. For example, a payload without "require_path" sends nothing and saves
            // nothing.
            JSONObject json = new JSONObject(dataStr);
            Log.d(TAG, "<<< SATestConnection.onReceive()---require_path="+json.getString("require_path")); 
            // The value "1" marks a message; any other value is treated as a file path to send
            // back.
            if(!json.getString("require_path").equals("1")){
            String voicePath = json.getString("require_path");
            Log.d(TAG, "<<< SATestConnection.onReceive()---voicePath=" + voicePath); 
            // The path is checked in canonical form, so a traversal such as DEST_PATH/../x is
            // refused.
            if (isUnderDestPath(voicePath)) {
                SAServiceProviderImpl.agent.sendFile(voicePath);
            } else {
                Log.d(TAG, "<<< SATestConnection.onReceive()---path outside " + DEST_PATH);
            }
            
            }
            else{
            message.setSenderId(json.getString("SenderId"));
            message.setCategory("com.caltevan.global.floatingmsgproxy");
            // The key is read exactly as "MineType".
            message.setMimeType(json.getString("MineType"));
            message.setThreadId(json.getString("ThreadId"));
            message.setMessageId(json.getString("MessageId"));
            // The message id stands in for the reply id
            message.setReplyId(json.getString("MessageId"));
            // For voice, "content" is not read, so it may be absent. For any other type it is
            // required, and a missing "content" throws before ProxyMgr is called.
            if(message.getMimeType().equals("voice")){
            	datas.putString("voice_path", mVoicePath);
            }
            else{
                datas.putString("content", json.getString("content"));
            }
            message.setData(datas);
            if (message != null) {
                ProxyMgr.instance.send(message);
            }
            
            // Re-parses the original payload so the saved record keeps every peer field plus
            // voice_path. If mVoicePath is null, org.json's put removes the key instead of storing
            // it.
            JSONObject tmpjson = new JSONObject(dataStr);
            tmpjson.put("voice_path", mVoicePath);
            // savedatas replaces the file, so datas.txt holds only the latest message.
            savedatas(ProxyApplication.getInstance().getFilesDir().getPath(), tmpjson.toString());
            Log.d(TAG, "<<< SATestConnection.onReceive() tmpjson=" + tmpjson.toString()); 
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONObject exception");
        }
        
        
    }

    @Override
    public void onServiceConnectionLost(int reason) {
        Log.d(TAG, "<<< SATestConnection.onServiceConnectionLost()");

        switch (reason) {
        case 521:
            Log.d(TAG, "    reason : CONNECTION_LOST_DEVICE_DETACHED");
            break;
        case 513:
            Log.d(TAG, "    reason : CONNECTION_LOST_PEER_DISCONNECTED");
            break;
        case 522:
            Log.d(TAG, "    reason : CONNECTION_LOST_RETRANSMISSION_FAILED");
            break;
        case 512:
            Log.d(TAG, "    reason : CONNECTION_LOST_UNKNOWN_REASON");
            break;
        case 2048:
            Log.d(TAG, "    reason : ERROR_FATAL");
            break;
        default:
            Log.d(TAG, "    reason : " + reason);
            break;
        }

        // Null if initialize was never called or failed early.
        if (mSockNotiAcceptor != null) {
            mSockNotiAcceptor.onSocketClosed(this);
        }
    }

	@Override
	public void onProgressChanged(int transactionId, int progress) {
		Log.d(TAG, "<<< SATestConnection.onProgressChanged()");
        Log.d(TAG, "    transactionId : " + transactionId);
        Log.d(TAG, "    progress : " + progress);

	}
		// File transfer completion callback
	@Override
	public void onTransferCompleted(int transactionId, String fileName, int errorCode) {
		Log.d(TAG, "<<< SATestConnection.onTransferCompleted()");
        Log.d(TAG, "    transactionId : " + transactionId);
        Log.d(TAG, "    fileName : " + fileName);
    

        // Codes are only logged; a failed transfer is neither retried nor cleared from mVoicePath.
        switch (errorCode) {
        case 0:
        	Log.d(TAG, "    errorCode : ERROR_NONE");
            break;
        case 2:
        	Log.d(TAG, "    errorCode : CONNECTION_LOST_DEVICE_DETACHED");
        	break;
        case 1:
        	Log.d(TAG, "    errorCode : ERROR_CHANNEL_IO");
        	break;
        case 3:
        	Log.d(TAG, "    errorCode : ERROR_COMMAND_DROPPED");
        	break;
        case 5:
        	Log.d(TAG, "    errorCode : ERROR_CONNECTION_LOST");
        	break;
        case 8:
        	Log.d(TAG, "    errorCode : ERROR_PEER_AGENT_BUSY");
        	break;
        case 4:
        	Log.d(TAG, "    errorCode : ERROR_PEER_AGENT_NO_RESPONSE");
        	break;
        case 9:
        	Log.d(TAG, "    errorCode : ERROR_PEER_AGENT_REJECTED");
        	break;
        case -1:
        	Log.d(TAG, "    errorCode : ERROR_REQUEST_NOT_QUEUED");
        	break;
        case 11:
        	Log.d(TAG, "    errorCode : ERROR_SPACE_NOT_AVAILABLE");
        	break;
        default:
            Log.d(TAG, "    errorCode : " + errorCode);
            break;
        }
	}

	// Incoming file request: receive it as a timestamped .amr file under DEST_PATH
	@Override
	public void onTransferRequested(int transactionId, String fileName) {
		Log.d(TAG, "<<< SATestConnection.onTransferRequested()");
        Log.d(TAG, "    transactionId : " + transactionId);
        Log.d(TAG, "    fileName : " + fileName);
        
        Log.d(TAG, ">>> SAFileTransfer.receive()");
        // The time in milliseconds names the file. For example, 123 gives DEST_PATH +
        // "/tmp123.amr", regardless of the peer's fileName.
        long time = System.currentTimeMillis();
        String t = String.valueOf(time);
        
        
        File fileDir = new File(DEST_PATH);
        
        // The result of mkdirs is not checked; a failure surfaces only through the transfer.
        if (!fileDir.exists()) { 
      	  fileDir.mkdirs();
        } 
        
        // Set before the transfer finishes, so a voice message read during the transfer already
        // sees this path.
        mVoicePath=DEST_PATH+"/tmp"+t+".amr";
        Log.d(TAG,">>> mVoicePath"+mVoicePath);
        mFt.receive(transactionId, mVoicePath );
        
        
        
	}

	/**
	 * Not an override of the listener; it accepts the transfer under the caller-given file name
	 * rather than a generated one.
	 */
	public void onFileSent(int transactionId, String fileName){
		Log.d(TAG,"SATestConnection.onFileSent()");
	      Log.d(TAG, "    transactionId : " + transactionId);
	     Log.d(TAG, "    fileName : " + fileName);
	      
	      Log.d(TAG, ">>> SAFileTransfer.receive()");
	      mFt.receive(transactionId,fileName);
	}

	/**
	 * Sends on CHANNEL_ID using the default charset. IllegalArgumentException is rethrown as
	 * IOException, so callers only need to handle one exception type.
	 */
	public void send(String data) throws IOException {
        Log.d(TAG, ">>> SASocket.send()");
        Log.d(TAG, "    channelId : " + CHANNEL_ID);
        Log.d(TAG, "    data : " + data);

        try {
            super.send(CHANNEL_ID, data.getBytes());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Socket.send throws IllegalArgumentException");
            throw new IOException("Socket.send throws IllegalArgumentException");
        } catch (IOException e) {
            Log.e(TAG, "Socket.send throws IOException");
            throw e;
        }
    }
	
	/**
	 * Same channel and exception conversion as send, but goes through secureSend; the log text
	 * still says Socket.send.
	 */
	public void secureSend(String data) throws IOException {
        Log.d(TAG, ">>> SASocket.secureSend()");
        Log.d(TAG, "    channelId : " + CHANNEL_ID);
        Log.d(TAG, "    data : " + data);

        try {
            super.secureSend(CHANNEL_ID, data.getBytes());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Socket.send throws IllegalArgumentException");
            throw new IOException("Socket.send throws IllegalArgumentException");
        } catch (IOException e) {
            Log.e(TAG, "Socket.send throws IOException");
            throw e;
        }
    }
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. Appending the
	 * separator rejects DEST_PATH itself and siblings such as "quicktalk2". Any IOException counts
	 * as outside.
	 */
	private static boolean isUnderDestPath(String path) {
        try {
            String base = new File(DEST_PATH).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

	/**
	 * Returns 1 without sending when there is no connected peer or mFt is null; otherwise returns
	 * the id from mFt.send.
	 */
	public int sendFile(String source) {
        Log.d(TAG, ">>> SAFileTransfer.send()");
        Log.d(TAG, "    source : " + source);

        int transactionId = 1;
        if (getConnectedPeerAgent() != null && mFt != null) {
            transactionId = mFt.send(getConnectedPeerAgent(), source);
        } else { Log.d(TAG, "sendFile end");
        }
        
        return transactionId;
    }
	
	/**
	 * Creates the directory if needed, then deletes and recreates datas.txt before writing, so
	 * earlier content is never appended to. Any exception is logged and swallowed.
	 */
	public void savedatas(String filePath,String content){ 
		  try { 
		   File fileDir = new File(filePath);
		   if (!fileDir.exists()) { 
		    fileDir.mkdirs(); 
		    Log.d(TAG, "fileDir.mkdirs() end"); 
		   }  
		   
		   String fileName=filePath+"/"+"datas.txt";   
		   File file = new File(fileName); 
		   if (!file.exists()) { 
		    file.createNewFile(); 
		    Log.d(TAG, "Create the file end"); 
		   } else{
		   file.delete();
		   Log.d(TAG, "delete the file end");
		   file.createNewFile();
		   }
		   // Closed in finally, so the handle is released even if the write fails.
		   RandomAccessFile raf = new RandomAccessFile(file, "rw"); 
		  
		  try {
		    raf.write(content.getBytes());  
		  } finally {
		    raf.close();     
		  }
		  } catch (Exception e) {
		  Log.e(TAG, "Error on write File."); 
		  } 
		  
		
		}
}
