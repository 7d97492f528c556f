package com.alibaba.muse.common.vo.predict.record;

import lombok.Data;

/**
 * 上传参数. It is never set on a request.
 */
@Data
public class UploadArgs {
}
