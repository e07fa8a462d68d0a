package com.valrara.thin.model;

import lombok.Data;

/**
 * 分享的内容：标题、文字、图片地址和链接
 */
@Data
public class ShareModel {
    private String title;
    private String text;
    private String imageUrl;
    private String url;
}
