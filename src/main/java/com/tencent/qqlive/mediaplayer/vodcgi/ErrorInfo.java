package com.tencent.qqlive.mediaplayer.vodcgi;

/**
 * Holds a CGI error code together with its detail object.
 */
public class ErrorInfo {
  /** cgi error */
  public String errCode;
  /** 错误详情 */
  public Object info;
}
