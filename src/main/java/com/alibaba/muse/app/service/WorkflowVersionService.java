package com.alibaba.muse.app.service;

/**
 * 工作流版本信息Service
 */
public interface WorkflowVersionService {
}
