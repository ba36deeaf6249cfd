package com.obletix.eprint.entity;

/**
 * 打印机价格策略（编号、纸张类型、单价）
 */
public class PriceList extends ParamList {
}
