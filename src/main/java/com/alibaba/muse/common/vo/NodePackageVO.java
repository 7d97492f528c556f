/*
 * Serializable value object holding a node package's identity, origin details, timestamps, flags
 * and version list, with Lombok generating accessors, equality, constructors and a builder.
 */
package com.alibaba.muse.common.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/***
 * Packages 返回结果对象
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class NodePackageVO implements Serializable{

  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private Long   id;
  private String name;
  private String uname;
  private String description;

  private Long    originId;
  private String  originOwnerName;

  private String  originOrganizationName;
  private Long    originGmtModified;


  private Date gmtCreate;
  private Date gmtModified;

  private Integer deleted;

  private Integer favorite;

  /**
   * Stays null unless set, both through the no-args constructor and through the builder.
   */
  private List<NodePackageVersionVO> versions;

}
