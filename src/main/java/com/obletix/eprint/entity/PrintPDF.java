package com.obletix.eprint.entity;

/**
 * 待打印PDF，与图片带同样的文件信息
 */
public class PrintPDF extends PrintImage {
}
