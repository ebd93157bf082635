/*
 * Polls a server over one TCP socket for real-time vehicle states and hands them to an Android
 * Handler. The caller constructs it, calls init() to connect, then start(). run() then loops every
 * 100 ms: it writes a GBK-encoded JSON query for the current area plus the "@" end marker, blocks
 * in receive() for a reply ending in "@", and passes that reply to dealRst(), which turns a
 * successful reply into a list of RobotRealState. The volatile stop and pause flags end or suspend
 * the loop, and run() closes the streams and socket when it ends.
 */
package com.yh.infogo.app.rt;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.util.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * 车辆位置实时更新
 * 收到数据后以100000为what值通过hander发送消息
 */
public class RobotRealTime extends Thread {

	private String servIp;
	private int servPort;
	private long periodTime;
	/**
	 * Volatile so the loop in run() sees values set through setStop and setPause from another
	 * thread without locking.
	 */
	private volatile boolean stop;
	private volatile boolean pause;
	/**
	 * Set only by init(); run() and receive() use the streams without null checks, so start()
	 * should follow a true init().
	 */
	private Socket socket;
	private Handler hander;
	
	private OutputStream output = null; 
	private InputStream input = null;
	
	private int areaId = 0;
	
	public static final int ROBOT_RTXY = 100000;
	
	/**
	 * Frames messages both ways: it is appended to each request, and receive() cuts each reply at
	 * its first occurrence.
	 */
	private static final String END_FLAG = "@";
	private static final String FLAG_REPLACE = "---";
	
	public RobotRealTime(String servIp,int servPort,long periodTime,Handler hander)
	{
		this.servIp = servIp;
		this.servPort = servPort;
		this.periodTime = periodTime;
		this.hander = hander;
	}
	
	/**
	 * With a 10 s connect timeout and a 20 s read timeout, a silent server makes receive() throw
	 * after 20 s rather than block forever; any failure here just returns false.
	 */
	public boolean init()
	{
		boolean init = false;
		try
		{
			SocketAddress serv = new InetSocketAddress(servIp, servPort);
			socket = new Socket();
			socket.setSoTimeout(20000);
			socket.connect(serv, 10000);
			
			output = socket.getOutputStream(); 
			input = socket.getInputStream();
			init = true;
		}
		catch(Exception e){}
		
		return init;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}
	
	/**
	 * Posts only when result equals RESULT_OK, data.code is 0 and ROBOT_REAL_STATES is a non-empty
	 * array; any other reply is dropped without a message.
	 */
	private void dealRst(String rst)
	{
		if( rst != null )
		{
			JSONObject response = JSONObject.parseObject(rst);
			int result = response.getIntValue("result");
			if( result == Protocol.RESULT_OK )
			{
				JSONObject data = response.getJSONObject("data");
				int code = data.getIntValue("code");
				if( code == 0 )
				{
					if( data.containsKey("ROBOT_REAL_STATES") )
					{
						if( !data.getJSONArray("ROBOT_REAL_STATES").isEmpty() )
						{
							List<RobotRealState> rs = new ArrayList<RobotRealState>();
							for(int i = 0;i < data.getJSONArray("ROBOT_REAL_STATES").size();i++)
							{
								rs.add(new RobotRealState(data.getJSONArray("ROBOT_REAL_STATES").getJSONObject(i)));
							}
							Message msg = Message.obtain();
							msg.what = ROBOT_RTXY;
							msg.obj = rs;
							hander.sendMessage(msg);
						}
					}
				}
				
			}
			
		}
	}
	
	@Override
	public void run()
	{
		// Built once and reused; each pass only refreshes area_id, so a value from setAreaId goes
		// out with a later request.
		JSONObject cmd = new JSONObject();
		cmd.put("info-go-url", Protocol.CFG_ROBOT_REALTIME_INFO);
		cmd.put("src_id", "APP-SERVER");
		cmd.put("msg_id", "realtime");
		JSONObject data = new JSONObject();
		while( !stop )
		{
			try
			{
				// stop is checked only at the top of the loop, so ending can wait for a blocked
				// receive() to return or time out.
				this.sleep(100);
				if( pause == true )
					continue;
				data.put("area_id", areaId);
				cmd.put("data", data);
				String transmit = cmd.toJSONString();
				transmit = transmit + END_FLAG;
				output.write(transmit.getBytes("gbk"));
				output.flush();
				String rstString = receive();
				// Timeouts, end of stream and malformed replies all land in this catch, and the
				// loop simply polls again.
				dealRst(rstString);
			}
			catch(Exception e){}
		}
		
		// Separate try blocks, so a failure closing one resource still lets the others close.
		try
		{
    		if( output != null )
    			output.close();
		}
		catch(Exception e){}
		
		try
		{
    		if( input != null )
    			input.close();
		}
		catch(Exception e){}
		
		try
		{
    		if( socket != null )
    			socket.close();
		}
		catch(Exception e){}
	}
	
    /**
     * Blocks for the first byte, up to the socket timeout, and throws IOException at end of
     * stream. Then keeps reading, each read blocking up to the socket timeout, until the end marker arrives.
     */
    private String receive() throws Exception
    {
        String result = null;
        int c,count,pdupos;
        c = input.read();
        if (c == -1)
        {
            throw new IOException("接收数据异常");
        }
        
        byte[] rst = new byte[1];
        rst[0] = (byte) c;
        byte[] buf = new byte[2048];
        
        StringBuffer inString = new StringBuffer();
        
        if (inString.length() > 0)
        {
            inString.delete(0, inString.length() - 1);
        }
        inString.append((char) c);
        // Each read(buf) blocks, up to the socket timeout, until more of the reply arrives.
        while (true)
        {
            count = input.read(buf);
            if (count == -1)
            {
                throw new IOException("接收数据异常");
            }
            
            int rstLen = (rst == null)?0:rst.length;
            // Only the first count bytes of buf are copied, because buf is reused and still holds
            // bytes from earlier reads.
            rst = appendBytes(rst, rstLen, buf, count);
            
            // 收到结束标志即为一条完整消息
            String tmp = new String(rst,"gbk");
            pdupos = tmp.indexOf(END_FLAG); 
            
            if (pdupos != -1) 
            {
            	// For example, if the bytes so far decode to {"result":0}@, pdupos is 12 and
            	// result is those 12 characters; anything after the marker is discarded.
            	result = tmp.substring(0,pdupos);
            	break;
            }
        }
        
        return result;
    }
    
    private  byte[] appendBytes(byte[] src, int srcLen, byte[] append, int apendLen)
    {
        byte[] newByte = new byte[srcLen + apendLen];
        for (int i = 0; i < srcLen; i++)
        {
            newByte[i] = src[i];
        }
        for (int i = 0; i < apendLen; i++)
        {
            newByte[srcLen + i] = append[i];
        }
        return newByte;
    }
  
}
