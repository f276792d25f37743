/*
 * Holds the mail server's REST endpoint addresses as static strings, plus a check for the server's
 * "0" return flag. Each address is built once, at class load, by appending a fixed path to
 * baseUrl. baseUrl itself comes from UrlConfigHelper.server with a default address. Static fields
 * are initialized in textual order, so baseUrl must stay declared above every endpoint that uses
 * it. Otherwise the concatenation would see null and produce addresses starting with "null". The
 * fields are not final, but reassigning baseUrl later does not change endpoint strings that were
 * already built.
 */
package com.neusoft.snap.pingan.mail.utils;

import com.neusoft.nmaf.common.UrlConfigHelper;
/**
 * @Description:邮件服务器接口地址
 */
public class MailUrls {
    //接口返回值为0时，标识成功或者有更多数据
    public static String zeroFlag = "0";
    /**
     * Must remain the first string field initialized, because every endpoint below copies its
     * current value at class load.
     */
    public static String baseUrl = UrlConfigHelper.server("http://mailserver.example/mailclient/mail/");

    //查询是否是第一次登陆邮箱
    public static String firstLoginMailboxUrl = baseUrl
            + "userconfig/rest/isFirstLoginMailbox";
    //设置用户基本信息
    public static String saveUserConfigUrl = baseUrl
            + "userconfig/rest/saveUserConfig";
    //获取用户的邮件总数和未读数
    public static String mailNumUrl = baseUrl
            + "sender/rest/getMailNum";
    //接收邮件的接口URL
    public static String receiveUrl = baseUrl
            + "receiver/rest/receive";
    //获取收件文件夹的邮件列表
    public static String receiveListUrl = baseUrl
            + "receiver/rest/getList";
    //查看收件箱邮件，读信
    public static String receiveContentUrl = baseUrl
            + "receiver/rest/getContent";
    //获取已发送文件夹的邮件列表
    public static String sendListUrl = baseUrl
            + "sender/rest/getList";
    //查看已发邮件
    public static String sendContentUrl = baseUrl
            + "sender/rest/getContent";
    //查看邮件的附件列表
    public static String mailAttachmentListUrl = baseUrl
            + "attachment/rest/getMailAttachmentList";
    //发送邮件的接口URL
    public static String sendMailUrl = baseUrl
            + "sender/rest/sendMail";
    //保存草稿的接口URL
    public static String saveDraftUrl = baseUrl
            + "sender/rest/saveMailDraft";
    //加星
    public static String setReceiveStarUrl = baseUrl
            + "receiver/rest/setReceiveStar";
    //删除邮件Id
    public static String deleteReceiveUrl = baseUrl
            + "receiver/rest/deleteReceive";
    //删除邮件Id
    public static String deleteSendUrl = baseUrl
            + "sender/rest/delete";
    //删除邮件Id
    public static String deleteReceiveMailUrl = baseUrl
            + "receiver/rest/delete";

    //文件上传
    public static String uploadAttachmentUrl = baseUrl
            + "attachment/rest/upload";
    //文件下载
    public static String downloadAttachmentUrl = baseUrl
            + "attachment/rest/download";
    //网盘上传
    public static String uploadPanUrl = baseUrl
            + "attachment/rest/uploadPanUrl";
    //文件删除
    public static String deleteAttachmentUrl = baseUrl
            + "attachment/rest/deleteAttachment";
    //收件箱联系人
    public static String mailUserListUrl = baseUrl
            + "receiver/rest/getMailUserList";
    //邮件速搜
    public static String searchReceiveUrl = baseUrl
            + "receiver/rest/searchMailReceive";
    //下载附件到网盘
    public static String attMongoToPanUrl = baseUrl
            + "attachment/rest/attMongoToPan";
    //设置用户基本信息的接口
    public static String setUserConfigUrl = baseUrl
            + "userconfig/rest/setUserConfig";

    /**
     * Compares against the current zeroFlag by exact string equality, so " 0" or "00" give false.
     * Because equals is called on the argument, a null value throws NullPointerException rather
     * than returning false.
     */
    public static boolean isZeroValue(String value) {
        return value.equals(zeroFlag);
    }
}
