/*
 * Sends text commands to one TCP server and reads back its replies. The server address comes from
 * init, which builds the shared static instance, so init must run before any send. Each call opens
 * its own socket with a 10 s connect timeout and a 20 s read timeout. Before sending, every "---"
 * in the command becomes "@", one "@" is appended, and the text is sent as GBK. Text replies go
 * through receive, which keeps reading until the reply ends in "@"; image replies go through
 * receiveImgSave, which streams the bytes into a file.
 */
package com.yh.infogo.app.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketClient {
	private static final String LOG_TAG = "LOGIN";
	/**
	 * Ends every outgoing message, and marks the end of a text reply in receive.
	 */
	private static final String END_FLAG = "@";
	/**
	 * Swapped with END_FLAG in both directions: "a---b" is sent as "a@b@", and each "@" left in a
	 * reply is returned as "---".
	 */
	private static final String FLAG_REPLACE = "---";
	private String servIp=null;
	private int servPort=0;
	/**
	 * Stays null until init runs, and every send reads its address from here.
	 */
	private  static SocketClient client=null;

	/**
	 * Replaces the whole instance, so later sends use the new address; a send already running
	 * reads whichever instance is current when it builds its address.
	 */
	public static void init(String servIp,int port){
		client =null;
		client = new SocketClient();
		client.servIp = servIp;
		client.servPort =port;
	}

	/**
	 * Runs on a new thread and stores the raw reply bytes as path/fileName. dealResultOK is called
	 * only if at least one byte was written; otherwise, or on any exception, dealResultFail is
	 * called. A null command returns without calling either callback.
	 */
	public static void sendMsgGetImgSave(final String arg, final String path,
            final String fileName, final OnByteResultRec onByteResultRec) {
		
		if (arg == null) {
			Log.i(LOG_TAG, "命令空");
			return;
		}
		
		Thread recvThread = new Thread() {
			public void run() {
				Socket mSocket = null;
				OutputStream outMsg = null;
				InputStream inMsg = null;
				
				String msg=arg.replaceAll(FLAG_REPLACE, END_FLAG);
				
				String sendMsg = msg + END_FLAG;
				
				byte[] sendBytes = sendMsg.getBytes();
				
				try {
					// 创建套接字对象
					SocketAddress remoteAddr = new InetSocketAddress(client.servIp, client.servPort);
					mSocket = new Socket();
					// 设定连接超时和读取超时
					mSocket.setSoTimeout(20000);// 读取对方发送数据的超时时间
					mSocket.connect(remoteAddr, 10000);
					
					// 获取输入输出流对象
					outMsg = mSocket.getOutputStream();
					inMsg = mSocket.getInputStream();
					
					// 以GBK编码传输数据到服务器
					sendMsg = new String(sendBytes);
					sendBytes = sendMsg.getBytes();
					sendBytes = new String(sendBytes).getBytes("gbk");
					// 传输数据
					outMsg.write(sendBytes);
					
					// This blocks until about 3 s pass with no data, so the callback fires no
					// sooner than that after the last byte arrives.
					if(receiveImgSave(inMsg,path,fileName) ){
						Log.i(LOG_TAG, "图片获取成功");
						onByteResultRec.dealResultOK();
					}else{
						Log.i(LOG_TAG, "图片获取失败");
						onByteResultRec.dealResultFail();
					}
					
				} catch (Exception e) {
					Log.i(LOG_TAG, e.getLocalizedMessage());
					e.printStackTrace();
					onByteResultRec.dealResultFail();
				} finally {
					if (outMsg != null) {
						try {
							outMsg.close();
						} catch (Exception e1) {
						}
					}
					if (inMsg != null) {
						try {
							inMsg.close();
						} catch (Exception e1) {
						}
					}
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (Exception e1) {
						}
					}
				}
			}
		};
		recvThread.start();
		// The thread may already be running when this is logged.
		Log.i(LOG_TAG, "准备启动线程 start");
	}

	/**
	 * 发送一条消息到服务器，服务器返回的字符用指定回调dealResultOK()函数处理
	 * @param arg  消息内容
	 * @param onResultRec 函数接口实例化对象，用来编写回调时处理服务器结果
	 */
	public static void sendMsg(final String arg, final OnResultRec onResultRec) {		
		// Unlike the image variant, a null command is reported as dealResultOK(null),
		// synchronously on the calling thread.
		if (arg == null) {
			Log.i(LOG_TAG, "命令空");
			onResultRec.dealResultOK(null);
			return;
		}

		// This only logs; the request still goes ahead with a null host.
		if (client.servIp == null) {
			Log.i(LOG_TAG, "client.servIp 空");
		}
		

		// The callbacks are invoked on this worker thread, not on the caller's thread.
		Thread recvThread = new Thread() {
			public void run() {
				Socket mSocket = null;
				OutputStream outMsg = null;
				InputStream inMsg = null;
				final String chars_end=END_FLAG;
				String msg=arg.replaceAll(FLAG_REPLACE, chars_end);
				
				String sendMsg = msg + chars_end;
				
				byte[] sendBytes = sendMsg.getBytes();

				try {
					
					Log.i(LOG_TAG, "发送：" + sendMsg);
					// 创建套接字对象
					SocketAddress remoteAddr = new InetSocketAddress(
							client.servIp, client.servPort);

					mSocket = new Socket();
					// 设定连接超时和读取超时
					mSocket.setSoTimeout(20000);// 读取对方发送数据的超时时间
					mSocket.connect(remoteAddr, 10000);

					// 获取输入输出流对象
					outMsg = mSocket.getOutputStream();
					inMsg = mSocket.getInputStream();

					// 以GBK编码传输数据到服务器
					sendMsg = new String(sendBytes);
					sendBytes = sendMsg.getBytes();
					sendBytes = new String(sendBytes).getBytes("gbk");
					// 传输数据
					outMsg.write(sendBytes);
					// receive returns null on its 1 s waits, so a timed-out reply reaches the
					// caller as dealResultOK(null), not as a failure.
					String rst = receive(inMsg);
					if (rst != null) {
						rst= rst.replaceAll(chars_end, FLAG_REPLACE);
						Log.i(LOG_TAG, "结果：" + rst);
						onResultRec.dealResultOK(rst);
					}else{
						onResultRec.dealResultOK(null);
					}

				} catch (Exception e) {
					Log.i(LOG_TAG, "sock异常：" + e.getMessage());
					// A server that cannot be reached is a request failure; anything later goes the OK(null) way.
					if (mSocket != null && !mSocket.isConnected())
						onResultRec.dealResultFail();
					else
						onResultRec.dealResultOK(null);
				} finally {
					if (outMsg != null) {
						try {
							outMsg.close();
						} catch (Exception e1) {
						}
					}
					if (inMsg != null) {
						try {
							inMsg.close();
						} catch (Exception e1) {
						}
					}
					if (mSocket != null) {
						try {
							mSocket.close();
						} catch (Exception e1) {
						}
					}
				}
			}
		};
		recvThread.start();
	}

	/**
	 * Blocking variant that runs on the caller's thread and may wait up to 10 s to connect plus 20
	 * s for the first reply byte. It returns null for a null command, on any exception, or when
	 * receive times out; otherwise it returns the reply without its final "@" and with each
	 * remaining "@" turned into "---".
	 */
	public static String sendMsg(final String arg) {
		if (arg == null) {
			return null;
		}
		final String msg=arg.replaceAll(FLAG_REPLACE, END_FLAG);
		String sendMsg = msg + END_FLAG;

		byte[] sendBytes = null;
		Socket mSocket = null;
		OutputStream outMsg = null;
		InputStream inMsg = null;
		String rst=null;

					sendBytes = sendMsg.getBytes();
					try {
						// 创建套接字对象
						Log.i("LOGIN", "发送：" + sendMsg);
						SocketAddress remoteAddr = new InetSocketAddress(
								client.servIp, client.servPort);
						mSocket = new Socket();
						// 设定连接超时和读取超时
						mSocket.setSoTimeout(20000);// 读取对方发送数据的超时时间
						mSocket.connect(remoteAddr, 10000);

						// 获取输入输出流对象
						outMsg = mSocket.getOutputStream();
						inMsg = mSocket.getInputStream();

						// 以GBK编码传输数据到服务器
						sendMsg = new String(sendBytes);
						sendBytes = sendMsg.getBytes();
						sendBytes = new String(sendBytes).getBytes("gbk");
						// 传输数据
						outMsg.write(sendBytes);
						Log.i("LOGIN", "发送成功");
						rst = receive(inMsg);
						if (rst != null) {
							rst =rst.replaceAll(END_FLAG, FLAG_REPLACE);
							Log.i("LOGIN", "结果：" + rst);
						}else{
							Log.i("LOGIN", "结果空");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (outMsg != null) {
							try {
								outMsg.close();
							} catch (Exception e1) {
							}
						}
						if (inMsg != null) {
							try {
								inMsg.close();
							} catch (Exception e1) {
							}
						}
						if (mSocket != null) {
							try {
								mSocket.close();
							} catch (Exception e1) {
							}
						}
					}

				
		return rst;
	}

	/**
	 * Copies the first len1 bytes of Bytes, then the first len2 bytes of addBytes, into a new
	 * array. For example, lengths 3 and 2 give a new array of 5 bytes.
	 */
	private static byte[] appendBytes(byte[] Bytes, int len1, byte[] addBytes, int len2) {

		byte[] newByte = new byte[len1 + len2];
		for (int i = 0; i < len1; i++) {
			newByte[i] = Bytes[i];
		}
		for (int i = 0; i < len2; i++) {
			newByte[len1 + i] = addBytes[i];
		}
		return newByte;
	}

	private static boolean receiveImgSave(InputStream inMsg, String path, String fileName)
			throws Exception {
        File folder = new File(path);
        if (!folder.exists()) { //文件夹不存在，则创建它
            folder.mkdirs();
        }
		// The old file is deleted and recreated so that the append-mode stream below starts from
		// an empty file.
		File photoFile = new File(path,fileName);
		Log.i(LOG_TAG,"删除文件："+path+" f="+fileName);
        photoFile.delete();
        photoFile.createNewFile();//上面的步骤是新建一个文件
 
        OutputStream os = new FileOutputStream(photoFile,true);//new一个字节流,传入File，追加
        byte[] buf = new byte[1024];
        int r;
        int restTime=0;
        boolean written=false;
        try {
        // available() counts bytes that can be read without blocking, so a pause in the transfer
        // looks the same as the end of the transfer.
        int left = inMsg.available();
        // Reading stops only after more than 30 consecutive 100 ms polls with nothing available
        // (about 3.1 s); the method returns true only if something was written.
        while(true){
        	if(left==0){
        		restTime++;
        		Thread.sleep(100);
        		if(restTime>30){//超过3秒
        			break;
        		}else{
        			left = inMsg.available();	
        		}
        	}else{
        		// Any data resets the silence counter, so only 3 s without data, not the total
        		// transfer time, ends the loop.
        		restTime=0;
        		r = inMsg.read( buf);
        		os.write(buf, 0, r);
        		written=true;
        		left=inMsg.available();
        	}
        }
        } finally {
        	// The file is closed even when a read fails; the exception then reaches the caller's
        	// catch, which reports failure.
        	os.close();
        }
        return written;
	}
	

	// 从指定输入流中读取服务器传回的信息直到遇到END_FLAG或超时。超时返回null，正常返回读取到的字符串。
	private static String receive(InputStream input) throws Exception {
		// Blocks until the first byte arrives or the 20 s socket timeout expires. An immediate end
		// of stream (-1) is turned into an IOException.
		int tmpInt = input.read();
		int restTime=0;
		
		if (tmpInt != -1) {
			
			byte[] rst = new byte[1];
			byte[] tmpRst = new byte[2048];
			
			// The accumulated buffer starts with this first byte, so it is part of the decoded
			// reply.
			rst[0] = (byte) tmpInt;
			int endPos = -1;
			
			StringBuffer inString = new StringBuffer();
			
			int left = input.available();
			restTime=0;
			
			// If no more bytes are ready straight after the first one, the loop below waits for them.
			if(left!=0){
				if (inString.length() > 0) {
					inString.delete(0, inString.length() - 1);
				}
				inString.append((char) tmpInt);
			}
			// Polls 101 times at 10 ms intervals before giving up and returning null.
			while (left==0) {
				Thread.sleep(10);
				restTime++;
				left = input.available();
				if(restTime>100){//超过1秒
					return null;
				}
			}
			
			// "left" is not re-read inside this loop, so it only ends when the text ends with "@"
			// and no more bytes wait (an earlier "@" stands for "---"), a read fails, or about 1 s
			// of end-of-stream reads passes.
			while (left!=0) {
				int mlen = input.read(tmpRst);
				if(mlen == -1){
					Thread.sleep(10);
					restTime++;
					if(restTime>100){//超过1秒
						return null;
					}
					continue;
				}
				restTime=0;
				byte[] tmp;
				if (rst == null) {
					tmp = new byte[0];
				} else {
					tmp = rst;
				}
				rst = appendBytes(tmp, tmp.length, tmpRst, mlen);
				// The whole buffer is decoded again after each chunk, so a GBK character split
				// across two reads is decoded correctly once both halves have arrived. For
				// example, "OK@" received as "O" and then "K@" returns "OK".
				String tstr=new String(rst, "gbk");
				endPos = tstr.lastIndexOf(END_FLAG);
				if (endPos == tstr.length() - 1 && input.available() == 0) {// 收到指定编码
					return tstr.substring(0, endPos);
				}
			}
		} else {
			throw new IOException("接收数据异常");
		}
		return null;
	}
	
}
