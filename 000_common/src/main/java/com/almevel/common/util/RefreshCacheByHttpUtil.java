package com.almevel.common.util;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tells the other nodes of the cluster to refresh a cache: posts the parameters as a form to
 * relativeUrl on each base address of the setting almevel.cluster.nodes (comma separated).
 * A node that fails is logged and skipped.
 */
public class RefreshCacheByHttpUtil {

    public static void refreshCacheNotify(String relativeUrl, Map<String, String> params) {
        String nodes = ServiceAssistant.getProperty("almevel.cluster.nodes");
        if (nodes == null || nodes.isBlank()) {
            return;
        }
        String form = params.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
                        + URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        for (String node : nodes.split(",")) {
            String base = node.trim().endsWith("/") ? node.trim() : node.trim() + "/";
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(base + relativeUrl))
                        .timeout(Duration.ofSeconds(30))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(form)).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                LogUtil.logger.debug("刷新缓存通知" + base + relativeUrl + "：" + response.statusCode());
            } catch (Exception e) {
                LogUtil.logger.error("刷新缓存通知失败：" + base + relativeUrl, e);
            }
        }
    }
}
