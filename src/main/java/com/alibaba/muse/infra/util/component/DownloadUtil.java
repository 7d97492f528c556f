/*
 * Lets the rest of the program control aria2 downloads by a numeric download id. Each id is turned
 * into a fixed aria2 GID, which is given to aria2 when the download is added and reused to pause,
 * resume, remove or query it. The RPC client exists only after afterPropertiesSet has run.
 */
package com.alibaba.muse.infra.util.component;

import com.alibaba.muse.common.enums.DownloadStatus;
import com.alibaba.muse.infra.aria2.Aria2Client;
import com.alibaba.muse.infra.aria2.Aria2Config;
import com.alibaba.muse.infra.aria2.resp.Aria2Status;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DownloadUtil implements InitializingBean {

    @Value("${aria2c.port}")
    Integer aria2cPort;

    Aria2Client aria2Client;

    /**
     * For example, 255 becomes "00000000000000FF". The same id always gives the same GID, which
     * links later calls to the download added in downloadFileToPath.
     */
    public static String getGidFromDownloadId(Long downloadId) {
        // 直接格式化数字为 16 个字符的定长大写十六进制
        // %016X 表示输出 16 个字符，不足补零
        return String.format("%016X", downloadId);
    }

    public List<Aria2Status> tellActive() {
        return aria2Client.tellActive();
    }

    public List<Aria2Status> tellWaiting() {
        // Asks for at most 1000 entries, starting at offset 0.
        return aria2Client.tellWaiting(0, 1000);
    }

    public String pause(Long downloadId) {
        return aria2Client.forcePause(getGidFromDownloadId(downloadId));
    }

    public String unpause(Long downloadId) {
        return aria2Client.unpause(getGidFromDownloadId(downloadId));
    }

    public String remove(Long downloadId) {
        return aria2Client.forceRemove(getGidFromDownloadId(downloadId));
    }

    public String downloadFileToPath(String url, String destPath, Long downloadId, String cookie) {
        // destPath is split into aria2's dir and out options. It needs a parent: for a bare file
        // name, getParent returns null and toString throws.
        String path = Path.of(destPath).getParent().toString();
        String fileName = Path.of(destPath).getFileName().toString();
        String gid = getGidFromDownloadId(downloadId);
        Map<String,Object> option = new HashMap<>();
        option.put("dir", path);
        option.put("out", fileName);
        option.put("gid", gid);
        List<String> cookieHeader = List.of("Cookie: " + cookie);
        option.put("header", cookieHeader);
        return aria2Client.addUri(List.of(url), option, null);
    }

    public Aria2Status getDetailStatus(Long downloadId) {
        String gid = getGidFromDownloadId(downloadId);
        return aria2Client.tellStatus(gid);
    }

    public DownloadStatus getDownloadStatus(Long downloadId) {
        String gid = getGidFromDownloadId(downloadId);
        // The aria2 status is upper-cased to match a DownloadStatus constant, so "active" becomes
        // ACTIVE. A status with no matching constant makes valueOf throw IllegalArgumentException.
        return DownloadStatus.valueOf(aria2Client.tellStatus(gid).getStatus().toUpperCase());
    }

    public List<String> listMethods(){
        return aria2Client.listMethods();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // This is done here because aria2cPort is injected only after construction.
        Aria2Config config = new Aria2Config().setPort(aria2cPort);
        aria2Client = config.buildHttpClient();
    }
}
