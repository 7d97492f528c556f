/*
 * Holds the same two-layer envelope, but the inner Response carries an untyped Object.
 */
package com.alibaba.muse.common.vo.modelscope;

import com.alibaba.muse.common.response.Response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
public class ModelScopeMuseObjectResponse {
    private int Code;
    private Response<Object> Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Returns the payload, or throws a RuntimeException naming the outer or inner message
     * depending on which level is null; callers cast the result themselves.
     */
    public Object getRealData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        if (Data.getData() == null) {
            throw new RuntimeException("Data.data is null, message is : " + Data.getMessage());
        }
        return Data.getData();
    }
}
