/*
 * Holds the full method names of the aria2 JSON-RPC interface as string constants, each built by
 * joining a namespace prefix to a short name. Every part is a literal, so each concatenation is a
 * compile-time constant expression. That lets these fields serve as the value of an annotation
 * such as Aria2Method, or as switch case labels, where a plain runtime string would not compile.
 */
package com.alibaba.muse.infra.aria2.constants;

public class Aria2MethodName {

    /**
     * Private, so callers only see full names; changing it renames every aria2 constant below at
     * once, for example ADD_URI resolves to "aria2.addUri".
     */
    private static final String                     ARIA2 = "aria2.";

    /**
     * The short parts keep aria2's own camel case, since the server matches method names exactly.
     */
    public static final String                     ADD_URI                  = ARIA2 + "addUri";
    public static final String                     ADD_TORRENT                  = ARIA2 + "addTorrent";
    public static final String                     ADD_METALINK                  = ARIA2 + "addMetalink";
    public static final String                     REMOVE                  = ARIA2 + "remove";
    public static final String                     FORCE_REMOVE                  = ARIA2 + "forceRemove";
    public static final String                     PAUSE                  = ARIA2 + "pause";
    public static final String                     UNPAUSE                  = ARIA2 + "unpause";
    public static final String                     PAUSE_ALL                  = ARIA2 + "pauseAll";
    public static final String                     UNPAUSE_ALL                  = ARIA2 + "unpauseAll";
    public static final String                     FORCE_PAUSE                  = ARIA2 + "forcePause";
    public static final String                     FORCE_PAUSE_ALL                  = ARIA2 + "forcePauseAll";
    /**
     * The four tell names differ only in which downloads they ask about: one download by its id,
     * or the active, waiting or stopped sets.
     */
    public static final String                     TELL_STATUS                  = ARIA2 + "tellStatus";
    public static final String                     TELL_ACTIVE                  = ARIA2 + "tellActive";
    public static final String                     TELL_WAITING                  = ARIA2 + "tellWaiting";
    public static final String                     TELL_STOPPED                  = ARIA2 + "tellStopped";
    public static final String                     GET_URIS       = ARIA2 + "getUris";
    public static final String                     GET_FILES       = ARIA2 + "getFiles";
    public static final String                     GET_PEERS       = ARIA2 + "getPeers";
    public static final String                     GET_OPTION       = ARIA2 + "getOption";
    public static final String                     GET_SERVERS       = ARIA2 + "getServers";
    public static final String                     GET_VERSION       = ARIA2 + "getVersion";
    public static final String                     GET_GLOBAL_STAT       = ARIA2 + "getGlobalStat";
    public static final String                     GET_SESSION_INFO       = ARIA2 + "getSessionInfo";
    public static final String                     GET_GLOBAL_OPTION       = ARIA2 + "getGlobalOption";
    public static final String                     CHANGE_URI       = ARIA2 + "changeUri";
    public static final String                     CHANGE_OPTION       = ARIA2 + "changeOption";
    public static final String                     CHANGE_POSITION       = ARIA2 + "changePosition";
    public static final String                     CHANGE_GLOBAL_OPTION       = ARIA2 + "changeGlobalOption";
    /**
     * Resolves to "aria2.purgeDownloadResult"; like the rest, the whole name is fixed when the
     * class compiles.
     */
    public static final String                     PURGE_DOWNLOAD_RESULT       = ARIA2 + "purgeDownloadResult";
    public static final String                     REMOVE_DOWNLOAD_RESULT       = ARIA2 + "removeDownloadResult";
    public static final String                     SHUTDOWN       = ARIA2 + "shutdown";
    public static final String                     SAVE_SESSION       = ARIA2 + "saveSession";
    public static final String                     FORCE_SHUTDOWN       = ARIA2 + "forceShutdown";

    /**
     * Second namespace, for the system methods of the same interface; only the three constants
     * below use it.
     */
    private static final String                                 SYSTEM       = "system.";

    /**
     * Resolves to "system.multicall", which in aria2 carries several method calls in one request.
     */
    public static final String                 MULTICALL       = SYSTEM + "multicall";
    public static final String                 LIST_METHODS       = SYSTEM + "listMethods";
    public static final String                 LIST_NOTIFICATIONS       = SYSTEM + "listNotifications";

}
