/*
 * Exposes an MCP tool that returns a fixed 22°C temperature string for any city name, with no
 * lookup of real weather data.
 */
package com.alibaba.muse.adapter.mcptools;

import org.springaicommunity.mcp.annotation.McpTool;
import org.springaicommunity.mcp.annotation.McpToolParam;
import org.springframework.stereotype.Service;

@Service
public class MCPWeatherService {

    @McpTool(description = "Get current temperature for a location")
    public String getTemperature(@McpToolParam(description = "City name") String city) {
        return String.format("Current temperature in %s: 22°C", city);
    }
}
