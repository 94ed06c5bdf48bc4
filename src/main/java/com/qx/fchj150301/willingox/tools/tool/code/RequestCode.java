package com.qx.fchj150301.willingox.tools.tool.code;

public enum RequestCode {
    //查询
    QUQERY,
    //提交
    POST,
    //上传
    UPFILE,
    //下载
    DOWNLOAD,
    //头部
    HEAD;
}
