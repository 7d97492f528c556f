/*
 * Holds a ModelScope reply that carries an organization's name and an IsOrg flag.
 */
package com.alibaba.muse.common.vo.modelscope;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ModelScopeOrganizationNameResponse {

    private int Code;
    private OrganizationName Data;
    private String Message;
    private String RequestId;
    private boolean Success;

    /**
     * Replaces the getter Lombok would generate. It throws with the reply's Message when Data is
     * absent, so callers never receive null.
     */
    public OrganizationName getData() {
        if (Data == null) {
            throw new RuntimeException("Data is null, message is : " + Message);
        }
        return Data;
    }

    @Data
    public static class OrganizationName {
        private String Name;
        private Boolean IsOrg;
    }

}
