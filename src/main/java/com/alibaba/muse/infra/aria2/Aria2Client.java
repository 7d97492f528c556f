/*
 * Maps Java calls onto aria2's JSON-RPC methods, naming each remote method in its @Aria2Method
 * annotation, from adding and controlling downloads to querying status, options and the session.
 * Downloads are identified by gid strings, which the add methods return and the other per-download
 * methods take. Some results are typed, such as Aria2Status and option maps, while many are left
 * as String.
 */
package com.alibaba.muse.infra.aria2;

import com.alibaba.muse.infra.aria2.annotation.Aria2Method;
import com.alibaba.muse.infra.aria2.resp.Aria2Status;

import java.util.List;
import java.util.Map;

/**
 * @description: Rpc客户端
 */
public interface Aria2Client {

    /**
     * In aria2 all uris must point to the same resource; position, when given, is the zero-based
     * index in the waiting queue where the download is placed.
     */
    @Aria2Method("aria2.addUri")
    String addUri(List<String> uris, Map<String, Object> options, Integer position);

    @Aria2Method("aria2.addTorrent")
    String addTorrent(String base64, List<String> uris, Map<String, String> options, Integer position);

    @Aria2Method("aria2.addMetalink")
    String addMetalink(String base64, Map<String, String> options, Integer position);

    @Aria2Method("aria2.remove")
    String remove(String gid);

    /**
     * Unlike remove, skips slow cleanup such as contacting BitTorrent trackers.
     */
    @Aria2Method("aria2.forceRemove")
    String forceRemove(String gid);

    @Aria2Method("aria2.pause")
    String pause(String gid);

    @Aria2Method("aria2.pauseAll")
    String pauseAll();

    @Aria2Method("aria2.forcePause")
    String forcePause(String gid);

    @Aria2Method("aria2.forcePauseAll")
    String forcePauseAll();

    @Aria2Method("aria2.unpause")
    String unpause(String gid);

    @Aria2Method("aria2.unpauseAll")
    String unpauseAll();

    /**
     * Passing no keys returns every field; listing keys limits the response to those fields.
     */
    @Aria2Method("aria2.tellStatus")
    Aria2Status tellStatus(String gid, String... keys);

    @Aria2Method("aria2.getUris")
    String getUris(String gid);

    @Aria2Method("aria2.getFiles")
    String getFiles(String gid);

    @Aria2Method("aria2.getPeers")
    String getPeers(String gid);

    @Aria2Method("aria2.getServers")
    String getServers(String gid);

    @Aria2Method("aria2.tellActive")
    List<Aria2Status> tellActive(String... keys);

    @Aria2Method("aria2.tellWaiting")
    List<Aria2Status> tellWaiting(int offset, int num, String... keys);

    @Aria2Method("aria2.tellStopped")
    String tellStopped(int offset, int num, String... keys);

    /**
     * how is one of POS_SET, POS_CUR or POS_END; for example pos -1 with POS_CUR moves the
     * download one place toward the front, and the reply is its new position.
     */
    @Aria2Method("aria2.changePosition")
    Integer changePosition(String gid, Integer pos, String how);

    @Aria2Method("aria2.changeUri")
    String changeUri(String gid, int fileIndex, List<String> delUris, List<String> addUris);

    @Aria2Method("aria2.getOption")
    Map<String, String> getOption(String gid);

    @Aria2Method("aria2.changeOption")
    String changeOption(String gid, Map<String, String> options);

    @Aria2Method("aria2.getGlobalOption")
    Map<String, String> getGlobalOption();

    @Aria2Method("aria2.changeGlobalOption")
    String changeGlobalOption(Map<String, String> options);

    @Aria2Method("aria2.getGlobalStat")
    String getGlobalStat();

    @Aria2Method("aria2.purgeDownloadResult")
    String purgeDownloadResult();

    @Aria2Method("aria2.removeDownloadResult")
    String removeDownloadResult(String gid);

    @Aria2Method("aria2.getVersion")
    String getVersion();

    @Aria2Method("aria2.getSessionInfo")
    String getSessionInfo();

    @Aria2Method("aria2.shutdown")
    String shutdown();

    @Aria2Method("aria2.forceShutdown")
    String forceShutdown();

    @Aria2Method("aria2.saveSession")
    String saveSession();

    /**
     * Each map describes one call, with methodName and params entries, and aria2 runs them all in
     * one request.
     */
    @Aria2Method("system.multicall")
    String multicall(List<Map<String, Object>> methods);

    @Aria2Method("system.listMethods")
    List<String> listMethods();

    @Aria2Method("system.listNotifications")
    List<String> listNotifications();
}
