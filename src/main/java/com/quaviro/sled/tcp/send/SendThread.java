/*
 * A background thread that writes queued packages to an OutputStream and tracks their replies. Any
 * thread can call sendPackage, which only puts the package into a concurrent buffer. Each loop
 * pass moves that buffer into pkgList under the pkgList lock, writes the packages that are due,
 * flushes the stream, and then sleeps for interval. setOut must be called before start, because
 * each pass with queued packages writes to and flushes out. The first exception from a pass ends
 * the loop and reaches onError.
 */
package com.quaviro.sled.tcp.send;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.HexUtil;
import com.quaviro.sled.util.LogPrint;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SendThread<T extends SendPackage> extends Thread{

	protected OutputStream out;
	/**
	 * Volatile so that stopRun from another thread is seen. The loop exits only after the current
	 * pass and sleep finish.
	 */
	protected volatile boolean isRunning = true;
	protected long interval = 1 * 1000;
	protected long onceSleepTime = 50;
	protected Queue<T> addBufferQueue = new ConcurrentLinkedQueue<>();
	protected List<T> pkgList = new ArrayList<T>();
	
	public SendThread() {
		super(null, null, "SendThread");
	}
	
	public void stopRun(){
		this.isRunning = false;
	}
	
	public void setOut(OutputStream out) {
		this.out = out;
	}



	@Override
	public void run() {
		super.run();
		try {
			// A timeout or failure exception thrown by doOnce leaves this loop, so the thread
			// stops sending everything.
			while(isRunning){
				doOnce();
				Thread.sleep(interval);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError(e);
		}
	}

	protected void onError(Throwable e){
		
	}
	
	protected void doOnce() throws Exception{
    	synchronized (pkgList) {
    		flush();
        	// Returns before out.flush(), so an idle pass never touches the stream.
        	if(pkgList.size() == 0) return;
        	long timeNow = System.currentTimeMillis();
        	Iterator<T> iterator = pkgList.iterator();
        	int i = 0;
	    	// The counter i counts only completed writes, so a pass writes at most 110 packages;
	    	// skipped and removed packages do not count toward it.
	    	while (iterator.hasNext() && i < 110) {
				T sendPackage = iterator.next();
				if (!sendPackage.isPrepared()) {
					continue;
				}
				if (sendPackage.getState() != SendPackage.State.Sending) {
					iterator.remove();
					continue;
				}
				// A never-sent package has lastTryTime 0, so timeNow - 0 exceeds the 20000 ms
				// default and it is written on the first pass.
				if (timeNow - sendPackage.lastTryTime > sendPackage.tryInterval) {
					// already sent once and no callback arrived within the interval
					if (0 != sendPackage.lastTryTime) {
						throw new Exception(String.format("package %s time out!", HexUtil.bytes2HexString(new byte[]{sendPackage.getCommandCode(), sendPackage.getOperateCode()})));
					}
					// Reached only when lastTryTime is 0 but the count is already at the limit,
					// for example after reset() on a package that was already written with
					// maxTryCount 1.
					if (sendPackage.getTryCount() >= sendPackage.getMaxTryCount()) {
						iterator.remove();
						sendFail(sendPackage);
						throw new Exception(String.format("package %s send fail!", HexUtil.bytes2HexString(new byte[]{sendPackage.getCommandCode(), sendPackage.getOperateCode()})));
					}
					sendPackage.setLastTryTime(timeNow);
					int tryCount = sendPackage.getTryCount();
					outStreamWrite(sendPackage);
					// outStreamWrite swallows its own errors. An unchanged tryCount is the only
					// sign that the write failed.
					if (sendPackage.getTryCount() == tryCount) {
						// write did not complete; try again on a later pass
						sendPackage.setLastTryTime(0);
						continue;
					}
					if (!sendPackage.waitCallback()) {
						sendPackage.success();
						iterator.remove();
                    }
					i++;
				}
        	}
	    	out.flush();
		}
    }
    /**
     * A package already in pkgList (by equals) is removed and appended again. Submitting it twice
     * therefore moves it to the end instead of adding a second copy.
     */
    protected void flush(){

		synchronized (pkgList){
			T pkg;
			while ((pkg = addBufferQueue.poll()) != null){
				if(pkgList.contains(pkg)){
					pkgList.remove(pkg);
				}
				pkgList.add(pkg);
			}
		}
	}
    public void sendPackage(T pkg){
		synchronized (addBufferQueue){
			addBufferQueue.offer(pkg);
		}
	}
	
	/**
	 * Called when a reply arrives. If the package is still in addBufferQueue, flush re-adds it
	 * later, and doOnce then drops it because its state is no longer Sending.
	 */
	public void sendSuccess(T pkg){
		synchronized (pkgList) {
			pkgList.remove(pkg);
		}
		pkg.success();
	}
	
	protected void sendFail(T pkg){
		pkg.fail();
	}

    /**
     * tryCount rises only after pack, write and flush all succeed. A failed write is reported to
     * onError and leaves the count unchanged.
     */
    protected void outStreamWrite(T pkg){
		try {
			byte[] data = pkg.pack();
			out.write(data , 0, data.length);
			out.flush();
			pkg.setTryCount(pkg.getTryCount() + 1);
			pkg.afterOutStreamWrite();
			if (ATCompileUtil.LOG_PRINT_ENABLED) {
				LogPrint.debug("TCP", "发送 -> " + HexUtil.bytes2HexString(data));
			}
		}catch (Throwable e){
			e.printStackTrace();
			onError(e);
		}
	}

}
