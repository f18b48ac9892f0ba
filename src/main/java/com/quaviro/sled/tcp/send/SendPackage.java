/*
 * A packet queued for sending over TCP that carries its own retry bookkeeping (attempts made,
 * attempt limit, last attempt time, retry interval) and a lifecycle state. The state starts as
 * Sending and moves to Success or Fail only through the protected success() and fail() methods,
 * which the sender thread calls. The sender thread also reads lastTryTime and tryInterval
 * directly. pack() produces the wire bytes: the head, then the command and operate codes and the
 * data count, then each data content as its length followed by its bytes.
 */
package com.quaviro.sled.tcp.send;

import com.quaviro.sled.tcp.BitConverter;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.DataPackage;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

public class SendPackage extends DataPackage implements Serializable{
	private static final long serialVersionUID = 9159941708598460571L;

	public enum State{
		Sending,
		Success,
		Fail
	}
	protected int tryCount = 0;
	protected int maxTryCount = 1;
	protected long lastTryTime = 0;
	/**
	 * Twenty seconds in milliseconds for a new package; reset() lowers it to 5000.
	 */
	protected long tryInterval = 20 * 1000;
	protected State state = State.Sending;
	protected long createTime;
	
	/**
	 * When false, the sender thread skips this package on each pass but leaves it queued, so it is
	 * sent once this becomes true again.
	 */
	protected boolean isPrepared = true;
	
	
	protected SendPackage() {
		super();
	}

	public SendPackage(byte commandCode, byte operateCode) {
		this(commandCode, operateCode, null);
	}

	public SendPackage(byte commandCode, byte operateCode, String data){
		super(commandCode, operateCode, data);
		// createTime is set only here; the protected no-argument constructor leaves it at 0.
		this.createTime = System.currentTimeMillis();
	}
	public int getTryCount() {
		return tryCount;
	}

	public void setTryCount(int tryCount) {
		this.tryCount = tryCount;
	}
	public int getMaxTryCount() {
		return maxTryCount;
	}

	public void setMaxTryCount(int maxTryCount) {
		this.maxTryCount = maxTryCount;
	}

	public long getLastTryTime() {
		return lastTryTime;
	}

	public void setLastTryTime(long lastTryTime) {
		this.lastTryTime = lastTryTime;
	}

	public long getTryInterval() {
		return tryInterval;
	}

	public void setTryInterval(long tryInterval) {
		this.tryInterval = tryInterval;
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public byte[] pack() throws Exception{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// package head
		bos.write(HEAD);
		bos.write(getCommandCode());
		bos.write(getOperateCode());
		bos.write(getDataCount());
		// With no contents, the packet ends right after the count.
		if(getDataCount() > 0){
			for(DataContent dataContent : getDataContents()){
				bos.write(BitConverter.getBytes(dataContent.getLength()));
				bos.write(dataContent.getData());
			}
		}
		bos.flush();
		
		return bos.toByteArray();
	}
	
	protected void afterOutStreamWrite(){
		
	}
	protected void success(){
		state = State.Success;
	}
	
	protected void fail(){
		state = State.Fail;
	}
	
	public State getState(){
		return state;
	}
	
	/**
	 * Clearing lastTryTime makes the sender treat the package as never sent, so it is written on
	 * the next pass. tryCount is kept, so a package already at maxTryCount is failed instead.
	 */
	public void reset() throws Exception{
		this.lastTryTime = 0;
		this.tryInterval = 5000;
		this.state = State.Sending;
	}

	/**
	 * A true result keeps the package queued after a write until sendSuccess removes it. An
	 * override returning false marks it successful as soon as it is written.
	 */
	public boolean waitCallback(){
		return true;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public void setPrepared(boolean prepared) {
		isPrepared = prepared;
	}
}
