/*
 * Opens a serial port by its system name through jSerialComm and serves it as a ConnectHandle.
 * connect() opens the port and starts a ReceiveThread, which polls the input stream and passes
 * each chunk read to the consumer set by onReceive(); send() writes whole commands. Both threads
 * share mIsConnected, which write errors, read errors and disconnect() clear.
 */
package com.mirerel.connect.port;

import com.fazecast.jSerialComm.SerialPort;
import com.mirerel.rfid.base.Consumer;
import com.mirerel.rfid.communication.ConnectHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortHandle implements ConnectHandle {

	private SerialPort mSerialPort;
	private OutputStream mOutputStream;

	private ReceiveThread mReceiveThread;

	private int mBaud;
	private String mPort;
	private boolean mIsConnected;

	private final Object mLock = new Object();

	private Consumer<byte[]> mConsumer;

	public SerialPortHandle(String port, int baud) {
		mPort = port;
		mBaud = baud;
		mIsConnected = false;
	}

	@Override public boolean connect() {

		try {
			int count = SerialPort.getCommPorts().length;
			// If no ports are listed, no name can match, so it returns before the search.
			if(count == 0) return false;

			for(SerialPort serialPort : SerialPort.getCommPorts()){
				if(mPort.equals(serialPort.getSystemPortName())){
					mSerialPort = serialPort;
					break;
				}
			}

			if(mSerialPort == null) return false;

			mSerialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING,
					0,
					0);
			mSerialPort.setBaudRate(mBaud);
			if(mSerialPort.openPort()){

				mOutputStream = mSerialPort.getOutputStream();
				mReceiveThread = new ReceiveThread(mSerialPort.getInputStream());
				mReceiveThread.start();

				mIsConnected = true;
			}
			// Stays false if openPort() fails, and then no stream or thread is created.
			return mIsConnected;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override public boolean isConnected() {
		return mIsConnected;
	}

	@Override public void send(byte[] command) {

		if(mOutputStream == null) return;

		try {
			// The lock keeps two commands sent at once from mixing their bytes.
			synchronized(mLock) {
				if(mOutputStream != null) {
					mOutputStream.write(command);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			mIsConnected = false;
		}

	}

	@Override public void onReceive(Consumer<byte[]> callback) {
		mConsumer = callback;
	}

	@Override public void disconnect() {

		// The reader stops first, and its interrupt() closes the input stream before the output
		// stream and the port are closed.
		if(mReceiveThread != null){
			mReceiveThread.interrupt();
			mReceiveThread = null;
		}

		if(mOutputStream != null){
			try {
				mOutputStream.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			mOutputStream = null;
		}

		mIsConnected = false;

		if(mSerialPort != null){
			mSerialPort.closePort();

			mSerialPort = null;
		}
	}

	private class ReceiveThread extends Thread {

		private InputStream mInputStream;
		private volatile boolean mInterrupt = false;

		ReceiveThread(InputStream inputStream) {
			mInputStream = inputStream;
		}

		@Override public void run() {

			byte[] data = new byte[1024];
			while(!mInterrupt) {

				try {
					if(mInputStream.available() > 0) {

						// Reads at most 1024 bytes; if 7 arrive, a 7-byte copy goes out, so the
						// consumer never holds the reused buffer.
						int size = mInputStream.read(data);
						if(size > 0) {
							byte[] result = new byte[size];
							System.arraycopy(data, 0, result, 0, size);

							if(mConsumer != null) {
								mConsumer.accept(result);
							}
						}
					} else {
						Thread.sleep(10);
					}
				}catch (Exception e){
					// An error only marks the link down; the loop goes on until interrupt() sets
					// mInterrupt.
					mIsConnected = false;
				}

			}

		}

		@Override public void interrupt() {

			mInterrupt = true;

			if(mInputStream != null) {
				try {
					mInputStream.close();
				} catch(IOException e) {
					e.printStackTrace();
				}
				mInputStream = null;
			}

			mIsConnected = false;

			// Wakes the thread if it is inside sleep().
			super.interrupt();
		}
	}

}
