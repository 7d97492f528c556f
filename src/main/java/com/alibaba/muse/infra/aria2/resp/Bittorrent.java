/*
 * Holds a torrent's announce list as an outer list of string lists.
 */
package com.alibaba.muse.infra.aria2.resp;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class Bittorrent {
    private List<List<String>> announceList;
}
