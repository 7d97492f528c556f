package com.alibaba.muse.app.service.impl;

import com.alibaba.muse.app.service.WorkflowVersionService;

import org.springframework.stereotype.Service;

/**
 * 工作流版本服务
 **/
@Service
public class WorkflowVersionServiceImpl implements WorkflowVersionService {
}
