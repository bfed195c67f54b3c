/*
 * Builds module-update reports and sends them two ways. Report starts a background thread that
 * first calls SaveLocalInfo on the shared LoadConfig. It then sends a key-value event through
 * StatService when a random draw falls under the configured percentage. Next it encodes the same
 * values into a binary packet and writes it to a TCP socket. FillReportData lays out a 22-byte
 * header followed by 14 tag-length-value fields built by formatData, using the big- and
 * little-endian byte helpers at the end of the class. Callers set the context, sampling percent
 * and LoadConfig before reporting; while the context is null the key-value event is never sent.
 */
package com.tencent.moduleupdate;

import android.content.Context;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.report.MtaOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Random;

public class ReportInfo {

	/**
	 * Destination of the binary packet; Report's thread passes these two fields to sendReportData
	 * on every call.
	 */
	private String hostString = "stats.example";
	private int port = 1863;
	
	
	/**
	 * Keys for the Properties event built by MTAReport and addGeneralPara; the binary packet
	 * carries the same values under numeric tags instead.
	 */
	private static final String DOWN_SPEED     = "down_speed";
	private static final String ERR_CODE       = "err_code";
	private static final String REPORT_TYPE    = "report_type";
	private static final String REPORT_STEP    = "step";
	private static final String PROXY_VER      = "proxy_ver";
	private static final String APP_VER        = "app";
	private static final String DEVID          = "devid";
	private static final String GUID           = "guid";
	private static final String SDK_VER        = "sdk_ver";
	private static final String APP_ID         = "biz_type";
	private static final String SERVER_TYPE    = "server_type";
	private static final String PROXY_VER_BEFORE = "proxy_ver_before";
	private static final String PROXY_VER_AFTER  = "proxy_ver_after";
	private static final String SO_FILE_NAME     = "so_file_name";
	
	/**
	 * Replaced by each sendReportData call, so concurrent report threads share and overwrite this
	 * one field.
	 */
	private Socket socket;
	
	/**
	 * Event id passed to trackCustomKVEvent for every key-value report.
	 */
	public  static final String BOSS_CMD_MODULEUPDATE = "boss_cmd_moduleupdate";
	private LoadConfig mLoadConfig;
	private static final String FILENAME = "ReportInfo.java";
	
	/**
	 * Percentage compared against nextInt(100) in Report: the default 0 never sends the key-value
	 * event, 100 or more always does, and a negative value never does.
	 */
	private int mRandomMTAReport = 0;
	public void setRandomMTAReport(int percent) {
		mRandomMTAReport = percent;
	}
	
	/**
	 * Stays null until setContext; MTAReport skips both tracking and its log line while it is
	 * null.
	 */
	private Context mContext = null;
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Shared by every report thread to decide the sampling.
	 */
	private Random mRandom = new Random();

	public void setLoadConfig(LoadConfig loadConfig) {
		mLoadConfig = loadConfig;
	}
	/**
	 * Lazily creates a default LoadConfig when none was set; that same instance is then reused by
	 * all later calls.
	 */
	private LoadConfig getLoadConfig() {
		if (mLoadConfig == null) {
			mLoadConfig = new LoadConfig();
		}
		return mLoadConfig;
	}
	
	/**
	 * Collects the general values and this report's values into Properties and tracks them.
	 * Exceptions from the tracking call are swallowed, so a failing key-value send does not stop
	 * the binary packet that Report builds next.
	 */
	public void MTAReport(int err, 
			int reportType, 
			int reportStep, 
			int serverType, 
			String proxyVersionBeforeString, 
			String proxyVersionAfterString, 
			String moduleNameString,
			int downloadSpeed) {
		
		Properties proVV = new Properties();
		
		addGeneralPara(proVV);
		
		proVV.put(ERR_CODE, String.valueOf(err));						
		proVV.put(REPORT_TYPE, String.valueOf(reportType));		
		proVV.put(REPORT_STEP, String.valueOf(reportStep));	
		proVV.put(SERVER_TYPE, String.valueOf(serverType));
		// Properties is a Hashtable and rejects null values, so a null argument is stored as an
		// empty string, as FillReportData does.
		proVV.put(PROXY_VER_BEFORE, proxyVersionBeforeString == null ? "" : proxyVersionBeforeString);		
		proVV.put(PROXY_VER_AFTER, proxyVersionAfterString == null ? "" : proxyVersionAfterString);	
		proVV.put(SO_FILE_NAME, moduleNameString == null ? "" : moduleNameString);
		// Stored as a boxed Integer, the only non-String value in this event.
		proVV.put(DOWN_SPEED, downloadSpeed);
		if (mContext != null) {
			try {
				StatService.trackCustomKVEvent(mContext, BOSS_CMD_MODULEUPDATE, proVV, MtaOptions.getMtaSpecifInfo());
			} catch(Exception e) {
			}
			// Logged after the tracking attempt even when that attempt threw.
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "[MTAReport] 上报完成 :" + moduleNameString);	
		}
	}
	
	/**
	 * Properties is a Hashtable, so put throws NullPointerException on a null value; every
	 * LocalInfo getter used here must return non-null. The version string here is also sent as tag
	 * 0x0C1F in FillReportData.
	 */
	private void addGeneralPara(Properties props) {
		props.put(APP_VER, getLoadConfig().getLocalInfo().getAppVersionNameString());		 
		props.put(PROXY_VER, "1.0.0.19"); 
		props.put(DEVID, getLoadConfig().getLocalInfo().getDeviceIDString());
		props.put(GUID, getLoadConfig().getLocalInfo().getGuidString());
		props.put(SDK_VER, getLoadConfig().getLocalInfo().getSdkVersionString());	     
		props.put(APP_ID, getLoadConfig().getLocalInfo().getAppIDString()); 		  
	}
	
	/**
	 * Returns at once; each call starts a new thread. Inside it SaveLocalInfo runs first, then the
	 * sampled key-value event, then the packet build and send. Any Throwable is swallowed, so a
	 * failure in one step silently skips the later ones.
	 */
	public void Report(final int err, 
			final int reportType, 
			final int reportStep, 
			final int serviceType, 
			final String proxyVersionBeforeString, 
			final String proxyVersionAfterString, 
			final String moduleNameString,
			final int downloadSpeed) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {

					getLoadConfig().SaveLocalInfo();
					try {
						// MTA上报
						if (mRandom.nextInt(100) < mRandomMTAReport) {
							MTAReport(err, 
									reportType, 
									reportStep, 
									serviceType, 
									proxyVersionBeforeString, 
									proxyVersionAfterString, 
									moduleNameString,
									downloadSpeed);
						}

						// 自定义协议上报server封装数据包
						byte[] packetByte = FillReportData(err, 
								reportType, 
								reportStep, 
								serviceType,
								proxyVersionBeforeString, 
								proxyVersionAfterString, 
								moduleNameString,
								downloadSpeed);

						// 上报数据
						sendReportData(packetByte, hostString, port);

					} catch (Throwable e) {
						
					}
				}
			}).start();
		} catch (Throwable e) {
			// Only failures in creating or starting the thread reach this catch; errors inside run
			// never do.
			ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "[Report] 上报发生错误 " + e.toString());			
		}
	}

	//填充server上报包
	private byte[] FillReportData(int err, int reportType, int reportStep, int serviceType, 
			String proxyVersionBeforeString, String proxyVersionAfterString, String moduleNameString,
			int downloadSpeed) {
        // Header constants: putInt and putShort write flag, cmd and version big-endian, while seq
        // goes through putShortSmall and is little-endian.
        int flag = 11223344;
        short cmd = 0x001F;
        short seq = 2;
        short version = 2;
        short dataSize = 0;
        int QQ = 331523825;
        byte[] flagByte = putInt(flag);
        byte[] cmdByte = putShort(cmd);
        byte[] seqByte = putShortSmall(seq);
        byte[] versionByte = putShort(version);
		
        // 22 = 4 packetSize + 4 flag + 2 cmd + 2 seq + 2 version + 2 dataSize + 4 QQ + 2
        // fieldCount, matching the header copies below.
        int headerSize = 22;
        short sValue = 0x0C1D;
        short sLen = 4;
        // Each field is a 2-byte tag and a 2-byte length, then sLen value bytes, so int fields
        // take 8 bytes. For err = 5 this gives 1D 0C 04 00 05 00 00 00; dataSize sums every
        // field's length.
        byte[] errByte = formatData(sValue, sLen, err);
        short fieldCount = 1;
        dataSize += errByte.length;

        sValue = 0x0C1E;
        // Lengths come from String.length(); for ASCII text that equals the byte count getBytes
        // writes, so the value fills the buffer exactly.
        sLen = (short) getLoadConfig().getLocalInfo().getAppVersionNameString().length();
        byte[] appVersionNameByte = formatData(sValue, sLen, getLoadConfig().getLocalInfo().getAppVersionNameString());
        fieldCount++;
        dataSize += appVersionNameByte.length;
        
        sValue = 0x0C1F;
        sLen = (short) "1.0.0.19".length();
        byte[] updateModuleVersionByte = formatData(sValue, sLen, "1.0.0.19");
        fieldCount++;
        dataSize += updateModuleVersionByte.length;
        
        sValue = 0x0C20;
        sLen = 4;
        byte[] downloadSpeedByte = formatData(sValue, sLen, downloadSpeed);
        fieldCount++;
        dataSize += downloadSpeedByte.length;
        
        sValue = 10;
        sLen = (short) getLoadConfig().getLocalInfo().getDeviceIDString().length();
        byte[] devIDByte = formatData(sValue, sLen, getLoadConfig().getLocalInfo().getDeviceIDString());
        fieldCount++;
        dataSize += devIDByte.length;


        sValue = 7;
        sLen = (short) getLoadConfig().getLocalInfo().getGuidString().length();
        byte[] guidByte = formatData(sValue, sLen, getLoadConfig().getLocalInfo().getGuidString());
        fieldCount++;
        dataSize += guidByte.length;


        sValue = 0x0C21;
        sLen = 4;
        byte[] reportTypeByte = formatData(sValue, sLen, reportType);
        fieldCount++;
        dataSize += reportTypeByte.length;

        sValue = 0x0C22;
        sLen = 4;
        byte[] reportStepByte = formatData(sValue, sLen, reportStep);
        fieldCount++;
        dataSize += reportStepByte.length;

        sValue = 0x0C23;
        sLen = 4;
        byte[] serviceTypeByte = formatData(sValue, sLen, serviceType);
        fieldCount++;
        dataSize += serviceTypeByte.length;
        
        sValue = 0x0C24;
        // A null optional string becomes empty with length 0, giving a 4-byte field with no value
        // bytes, so fieldCount reaches 14 either way.
        if (proxyVersionBeforeString == null) {
        	proxyVersionBeforeString = "";
        	sLen = 0;
        }
        else {
        	sLen = (short) proxyVersionBeforeString.length();
        }
        byte[] proxyVerBeforeByte = formatData(sValue, sLen, proxyVersionBeforeString);
        fieldCount++;
        dataSize += proxyVerBeforeByte.length;
        
        
        sValue = 0x0C25;
        if (proxyVersionAfterString == null) {
        	proxyVersionAfterString = "";
        	sLen = 0;
        }
        else {
        	sLen = (short) proxyVersionAfterString.length();
        }
        byte[] proxyVerAfterByte = formatData(sValue, sLen, proxyVersionAfterString);
        fieldCount++;
        dataSize += proxyVerAfterByte.length;
        
        sValue = 0x0C26;
        if (moduleNameString == null) {
        	moduleNameString = "";
        	sLen = 0;
        }
        else {
        	sLen = (short) moduleNameString.length();
        }
        byte[] moduleNameeByte = formatData(sValue, sLen, moduleNameString);
        fieldCount++;
        dataSize += moduleNameeByte.length;
        
        sValue = 0x0C27;
        sLen = (short) getLoadConfig().getLocalInfo().getSdkVersionString().length();
        byte[] skdVerisonByte = formatData(sValue, sLen, getLoadConfig().getLocalInfo().getSdkVersionString());
        fieldCount++;
        dataSize += skdVerisonByte.length;
        
        sValue = 80;
        sLen = 4;
        // Integer.valueOf throws NumberFormatException on a non-numeric app id; Report's thread
        // catches it, and no packet is sent.
        int iAppID = Integer.valueOf(getLoadConfig().getLocalInfo().getAppIDString());
        byte[] appidByte = formatData(sValue, sLen, iAppID);
        fieldCount++;
        dataSize += appidByte.length;
        
        int packetSize = headerSize + dataSize;
        byte[] packetSizeByte = putInt(packetSize);
        byte[] dataSizeByte = putShortSmall(dataSize);
        byte[] QQByte = putInt(QQ);
        byte[] fieldCountByte = putShortSmall(fieldCount);
        
        // len is the running offset into headerByte; after the QQ copy it is 20, and fieldCount
        // fills bytes 20 and 21.
        int len = 0;
        byte[] headerByte = new byte[headerSize];
        System.arraycopy(packetSizeByte, 0, headerByte, 0, packetSizeByte.length);
        len += packetSizeByte.length;
        System.arraycopy(flagByte, 0, headerByte, len, flagByte.length);
        len += flagByte.length;
        System.arraycopy(cmdByte, 0, headerByte, len, cmdByte.length);
        len += cmdByte.length;
        System.arraycopy(seqByte, 0, headerByte, len, seqByte.length);
        len += seqByte.length;
        System.arraycopy(versionByte, 0, headerByte, len, versionByte.length);
        len += versionByte.length;
        System.arraycopy(dataSizeByte, 0, headerByte, len, dataSizeByte.length);
        len += dataSizeByte.length;
        System.arraycopy(QQByte, 0, headerByte, len, QQByte.length);
        len += QQByte.length;
        System.arraycopy(fieldCountByte, 0, headerByte, len, fieldCountByte.length);
        
        // len restarts for dataByte; these copies must follow the order in which the fields were
        // built and counted.
        byte[] dataByte = new byte[dataSize];
        System.arraycopy(errByte, 0, dataByte, 0, errByte.length);
        len = errByte.length;
        System.arraycopy(appVersionNameByte, 0, dataByte, len, appVersionNameByte.length);
        len += appVersionNameByte.length;
        System.arraycopy(updateModuleVersionByte, 0, dataByte, len, updateModuleVersionByte.length);
        len += updateModuleVersionByte.length;
        System.arraycopy(downloadSpeedByte, 0, dataByte, len, downloadSpeedByte.length);
        len += downloadSpeedByte.length;
        System.arraycopy(devIDByte, 0, dataByte, len, devIDByte.length);
        len += devIDByte.length;
        System.arraycopy(guidByte, 0, dataByte, len, guidByte.length);
        len += guidByte.length;
        System.arraycopy(reportTypeByte, 0, dataByte, len, reportTypeByte.length);
        len += reportTypeByte.length;
        System.arraycopy(reportStepByte, 0, dataByte, len, reportStepByte.length);
        len += reportStepByte.length;
        System.arraycopy(serviceTypeByte, 0, dataByte, len, serviceTypeByte.length);
        len += serviceTypeByte.length;
        System.arraycopy(proxyVerBeforeByte, 0, dataByte, len, proxyVerBeforeByte.length);
        len += proxyVerBeforeByte.length;
        System.arraycopy(proxyVerAfterByte, 0, dataByte, len, proxyVerAfterByte.length);
        len += proxyVerAfterByte.length;
        System.arraycopy(moduleNameeByte, 0, dataByte, len, moduleNameeByte.length);
        len += moduleNameeByte.length;
        System.arraycopy(skdVerisonByte, 0, dataByte, len, skdVerisonByte.length);
        len += skdVerisonByte.length;
        System.arraycopy(appidByte, 0, dataByte, len, appidByte.length);

        // The packet is the header followed by the data, exactly packetSize bytes long.
        byte[] packetByte = new byte[packetSize];
        System.arraycopy(headerByte, 0, packetByte, 0, headerByte.length);
        System.arraycopy(dataByte, 0, packetByte, headerByte.length, dataByte.length);

        return packetByte;
	}
	
    /**
     * Opens a new connection for each packet and writes it once; closing a socket's output stream
     * also closes the socket. Every error is logged and swallowed, and the method returns 0 in all
     * cases, so the caller cannot tell success from failure.
     */
    private int sendReportData(byte[] packetByte, String hostString, int port) {
        try {
            socket = new Socket(hostString, port);
            OutputStream ops = socket.getOutputStream(); 
            ops.write(packetByte);
            ops.close();
        } catch (UnknownHostException e) { 
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        } catch (IOException e) {
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        } catch (Throwable e) {
        	ModuleUpdateLog.printTag(FILENAME, 0, 4, "ModuleUpdate", "[sendReportData] 错误: " + e.toString());
        }
		return 0;
	}

 
 
    private byte[] formatData(short sValue, short sLen, String dataString) {    	
    	ByteBuffer byteBuffer = ByteBuffer.allocate(sLen + 4);
        byte[] valueByte = putShortSmall(sValue);
        byteBuffer.put(valueByte);
        valueByte = putShortSmall(sLen);
        byteBuffer.put(valueByte);
        byteBuffer.put(dataString.getBytes());
        return byteBuffer.array();
    }
    
    /**
     * sLen must be 4 so that allocate(8) exactly holds the 2-byte tag, the 2-byte length and the
     * 4-byte little-endian value.
     */
    private byte[] formatData(short sValue, short sLen, int dataInt) {    	
    	ByteBuffer byteBuffer = ByteBuffer.allocate(sLen + 4);
        byte[] valueByte = putShortSmall(sValue);
        byteBuffer.put(valueByte);
        valueByte = putShortSmall(sLen);
        byteBuffer.put(valueByte);
        valueByte = putIntSmall(dataInt);
        byteBuffer.put(valueByte);      
        return byteBuffer.array();
    }
    
	/**
	 * Big-endian, high byte first: 0x001F becomes 00 1F.
	 */
	public byte[] putShort(short s) {
	    byte[] b = new byte[2]; 
	    b[0] = (byte) (s >> 8); 
	    b[1] = (byte) (s >> 0);  
	    return b;
	} 

	/**
	 * Big-endian four bytes, high byte first, used for packetSize, flag and QQ in the header.
	 */
	public byte[] putInt(int x) {
	    byte[] bb = new byte[4]; 
	    bb[0] = (byte) (x >> 24); 
	    bb[1] = (byte) (x >> 16); 
	    bb[2] = (byte) (x >> 8); 
	    bb[3] = (byte) (x >> 0);  
	    return bb;
	} 
	
	/**
	 * Little-endian, low byte first: 2 becomes 02 00.
	 */
	public byte[] putShortSmall(short s) {
	    byte[] b = new byte[2]; 
	    b[1] = (byte) (s >> 8); 
	    b[0] = (byte) (s >> 0);  
	    return b;
	} 

	/**
	 * Little-endian four bytes, low byte first: 5 becomes 05 00 00 00.
	 */
	public byte[] putIntSmall(int x) {
	    byte[] bb = new byte[4]; 
	    bb[3] = (byte) (x >> 24); 
	    bb[2] = (byte) (x >> 16); 
	    bb[1] = (byte) (x >> 8); 
	    bb[0] = (byte) (x >> 0);  
	    return bb;
	} 

}
