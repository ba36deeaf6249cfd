package com.obletix.eprint.service.model;

//打印作业
public class PrintJobs {
}
