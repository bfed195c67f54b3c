/*
 * Holds the string event ids passed to the statistics service, grouped by feature in nested
 * classes. HttpReporter sends cgi.BOSS_CGI_DURATION for request timings and cgi.BOSS_CGI_EXCEPTION
 * for failed requests.
 */
package com.tencent.qqlive.mediaplayer.report;

/**
 * 
 * CGI上报event id
 * 
 * <如何添加属性的key>
 * 
 * 由于可能会有其它的业务需要进行统计上报，请在使用前，先查找本文件看是否已经有同样功能的定义，如果有，请直接使用，以确保MTA后台统计报表能正确解析该属性。
 * 如果没有，请参考下面的命名规则进行添加：
 * 
 * 1、添加Event ID：
 *     在本文件下，适当的位置按照定义一组事件的格式进行添加。则该组事件的定义方式为：
 *     1.1、在本文件中添加该定义事件的嵌套类，嵌套类的名称就是该组事件的英文名称，在这里请根据实际情况修正类的命名，不能使用数字开头^^
 *          [java标识符的规则 : Java标识符由数字、字母和下划线( _ )、美元符号($) 组成。并且第一个字符不能是数字。]
 *     1.2、在该类中，添加如需的常量值（event id）和用于说明该常量含义的注释（尽量详细）
 *     
 * 2、添加属性的key：
 *     2.1、在本文件下，适当的位置找到相应组的嵌套类，按照定义一组属性的格式进行添加。如果没有找到，按照添加Event ID的步骤添加一个。
 *     2.2、在该类中，添加如需的常量值（属性的key）和用于说明该常量含义的注释（尽量详细）
 *     
 * 3、在完成上述步骤后，将开发中所用到的event id换成本文件中相应常量，将属性的key换成相应常量。以保证统一管理，且不容易出错。
 *     
 */
public class EventId {

    /**
     * CGI自身的属性
     */
    public static final class cgi {
        /**
         * Event id under which HttpReporter.reportException sends err_code, req_url and
         * exception_desc.
         */
        public static final String BOSS_CGI_EXCEPTION = "boss_cgi_exception";

        public static final String BOSS_CGI_EXCEPTION_PARSE = "cgi_json_parse_exception";

        public static final String BOSS_CGI_EXCEPTION_IO = "cgi_io_exception";

        /**
         * Event id under which HttpReporter.reportDuration sends conn_time, req_duration and
         * req_url.
         */
        public static final String BOSS_CGI_DURATION = "boss_cgi_duration";
    }


    public static final class SdkRecommend {
        // 万能推荐页 - 播放器开播成功(1)
        // 属性：无
        public static final String RECOMMEND_FINISH_RECOMMEND_EXPOSURE = "finish_recommend_exposure";

        // 万能推荐页 - 开始播放点击（2)
        // 属性：无
        public static final String RECOMMEND_FINISH_RECOMMEND_CLICK = "finish_recommend_click";

        // 万能推荐页 - banner 点击（1)
        // 属性：无
        public static final String RECOMMEND_FINISH_RECOMMEND_BANNER_CLICK = "finish_recommend_banner_click";

    }

    public static final class SdkIRDAUEventId {
        public static final String IRDAU = "ir_dau";

    }

    public static final class SdkUserEventId {

        public static final String PLAY_XIAO_BANNER_CLICK = "play_xiao_banner_click";

    }
}
