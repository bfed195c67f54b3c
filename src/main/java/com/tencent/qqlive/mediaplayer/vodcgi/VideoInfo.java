package com.tencent.qqlive.mediaplayer.vodcgi;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The video-info CGI's answer for one vid, parsed from its vinfo XML (kept as getXml()). A cgi code
 * of 0 means a playable answer: the definitions (fl/fi, the one with sl 1 is the current), the
 * video (vl/vi: vid, td duration in seconds, fs size, fn file name, cl/ci clips with cd seconds
 * and cs bytes, logos), and the servers (ul/ui: url and vt). The play URL is the first server's
 * url + fn, or, when the video comes in clips, a CLIPMP4 list of the clips that only the self
 * player reads; every other server gives a backup URL built the same way. Any other code comes
 * with an error message: the CGI's own em (and exem as module code) from an answer with s other
 * than "o", ERR_PARSE for an answer that is no vinfo, ERR_NO_URL for one that names no server,
 * or a request failure set by VodService.
 */
public class VideoInfo extends TVK_NetVideoInfo {

    private static final long serialVersionUID = 1L;

    private static final String FILE_NAME = "VideoInfo.java";
    private static final String TAG = "MediaPlayerMgr";

    /** The model of this CGI's errors in the SDK's "model;code" strings. */
    private static final int MODEL_CODE = 111;

    /** The answer is no vinfo document. */
    public static final int ERR_PARSE = -11100;
    /** The answer names no server to play from. */
    public static final int ERR_NO_URL = -11102;

    /** One clip of a video in clips: its duration in seconds and its size in bytes. */
    public static class Section implements Serializable {

        private static final long serialVersionUID = 1L;

        private final double mDuration;
        private final long mSize;

        public Section(double duration, long size) {
            mDuration = duration;
            mSize = size;
        }

        public double getDuration() {
            return mDuration;
        }

        public long getSize() {
            return mSize;
        }
    }

    private String mXml;
    private int mCgiCode = 0;
    private int mModuleCode = 0;
    private String mErrMsg = "";
    private String mVid;
    private int mDownloadType;
    private int mDuration;
    private long mFileSize;
    private boolean mIsHevc;
    private String mPlayUrl = "";
    private String[] mBackPlayUrl = new String[0];
    private String[] mClipUrl = new String[0];
    private List<Section> mSectionList = new ArrayList<Section>();
    private ArrayList<DefnInfo> mDefinitionList = new ArrayList<DefnInfo>();
    private DefnInfo mCurDefinition;
    private ArrayList<Logo> mLogoList = new ArrayList<Logo>();
    private String mActionUrl = "";
    private String mCdnId = "";
    private long mTimeCost;

    /** Parses the CGI's answer; never throws. */
    public VideoInfo(String xml) {
        mXml = xml;
        try {
            parseXml(xml);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseXml failed: " + e.toString());
            mCgiCode = ERR_PARSE;
            mErrMsg = e.toString();
        }
    }

    /** A request that got no answer: the code tells why. */
    public VideoInfo(int cgiCode, String errMsg) {
        mCgiCode = cgiCode;
        mErrMsg = errMsg;
    }

    private void parseXml(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ex) {
        }
        dbf.setExpandEntityReferences(false);
        Element root = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        String s = text(root, "s");
        if (!"o".equals(s)) {
            mCgiCode = s == null ? ERR_PARSE : Utils.optInt(text(root, "em"), ERR_PARSE);
            mModuleCode = Utils.optInt(text(root, "exem"), 0);
            mErrMsg = s == null ? "not a vinfo answer" : text(root, "msg");
            return;
        }
        mDownloadType = Utils.optInt(text(root, "dltype"), 0);

        for (Element fi : children(child(root, "fl"), "fi")) {
            DefnInfo defn = new DefnInfo();
            defn.setmDefn(text(fi, "name"));
            defn.setmDefnName(text(fi, "cname"));
            mDefinitionList.add(defn);
            if (Utils.optInt(text(fi, "sl"), 0) == 1) {
                mCurDefinition = defn;
            }
        }

        Element vi = child(child(root, "vl"), "vi");
        mVid = text(vi, "vid");
        mDuration = (int) Math.round(Utils.optDouble(text(vi, "td"), 0));
        mFileSize = Utils.optLong(text(vi, "fs"), 0);
        mIsHevc = Utils.optInt(text(vi, "hevc"), 0) == 1;
        mActionUrl = text(vi, "action") == null ? "" : text(vi, "action");
        List<Element> clips = children(child(vi, "cl"), "ci");
        for (Element ci : clips) {
            mSectionList.add(new Section(Utils.optDouble(text(ci, "cd"), 0), Utils.optLong(text(ci, "cs"), 0)));
        }
        for (Element lg : children(vi, "logo")) {
            Logo logo = new Logo();
            logo.setId(Utils.optInt(text(lg, "id"), 0));
            logo.setX(Utils.optInt(text(lg, "x"), 0));
            logo.setY(Utils.optInt(text(lg, "y"), 0));
            logo.setWidth(Utils.optInt(text(lg, "w"), 0));
            logo.setHeigth(Utils.optInt(text(lg, "h"), 0));
            logo.setAlpha(Utils.optInt(text(lg, "a"), 100));
            logo.setLogoUrl(text(lg, "url"));
            logo.setLogoHttpsUrl(text(lg, "surl"));
            logo.setMd5(text(lg, "md5"));
            logo.setShow(Utils.optInt(text(lg, "show"), 1) == 1);
            mLogoList.add(logo);
        }

        List<Element> servers = children(child(vi, "ul"), "ui");
        if (servers.isEmpty() || TextUtils.isEmpty(text(servers.get(0), "url"))) {
            mCgiCode = ERR_NO_URL;
            mErrMsg = "no url in the answer";
            return;
        }
        String fn = text(vi, "fn");
        mCdnId = text(servers.get(0), "vt");
        mClipUrl = new String[clips.size()];
        for (int i = 0; i < clips.size(); i++) {
            mClipUrl[i] = text(servers.get(0), "url") + text(clips.get(i), "fn");
        }
        mPlayUrl = buildUrl(text(servers.get(0), "url"), fn, clips);
        mBackPlayUrl = new String[servers.size() - 1];
        for (int i = 1; i < servers.size(); i++) {
            mBackPlayUrl[i - 1] = buildUrl(text(servers.get(i), "url"), fn, clips);
        }
    }

    /** base + fn, or for clips the CLIPMP4 list (durations in microseconds) of base + each clip's fn. */
    private String buildUrl(String base, String fn, List<Element> clips) {
        if (clips.isEmpty()) {
            return base + fn;
        }
        StringBuilder url = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");
        for (int i = 0; i < clips.size(); i++) {
            url.append("<CLIPINFO><DURATION>").append((long) (mSectionList.get(i).getDuration() * 1000.0 * 1000.0))
                    .append("</DURATION><CLIPSIZE>").append(mSectionList.get(i).getSize())
                    .append("</CLIPSIZE><URL><![CDATA[").append(base).append(text(clips.get(i), "fn"))
                    .append("]]></URL></CLIPINFO>");
        }
        return url.append("</CLIPSINFO></CLIPMP4>").toString();
    }

    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent == null ? null : parent.getChildNodes();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equalsIgnoreCase(name)) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    public String getXml() {
        return mXml;
    }

    public int getCgiCode() {
        return mCgiCode;
    }

    public int getModelCode() {
        return MODEL_CODE;
    }

    public int getModuleCode() {
        return mModuleCode;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    /** This CGI answers XML; a jce answer comes only through a host's own network layer. */
    public Object getJceresponse() {
        return null;
    }

    public String getVid() {
        return mVid;
    }

    public int getDownloadType() {
        return mDownloadType;
    }

    /** Seconds. */
    public int getDuration() {
        return mDuration;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public boolean isHevc() {
        return mIsHevc;
    }

    public String getPlayUrl() {
        return mPlayUrl;
    }

    public String[] getBackPlayUrl() {
        return mBackPlayUrl;
    }

    public String[] getClipUrl() {
        return mClipUrl;
    }

    public List<Section> getSectionList() {
        return mSectionList;
    }

    public ArrayList<DefnInfo> getDefinitionList() {
        return mDefinitionList;
    }

    public DefnInfo getCurDefinition() {
        return mCurDefinition;
    }

    public ArrayList<Logo> getmLogoList() {
        return mLogoList;
    }

    public String getActionUrl() {
        return mActionUrl;
    }

    /** The vt of the server played from. */
    public String getCdnId() {
        return mCdnId;
    }

    /** How long the CGI request took, in ms. */
    public long getTimeCost() {
        return mTimeCost;
    }

    void setTimeCost(long timeCost) {
        mTimeCost = timeCost;
    }
}
