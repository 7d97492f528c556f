/*
 * Declares pausing, resuming and stopping a prediction task by id.
 */
package com.alibaba.muse.app.service;

public interface PredictTaskService {
    boolean pause(Long id);

    boolean resume(Long id);

    boolean stop(Long id);
}
