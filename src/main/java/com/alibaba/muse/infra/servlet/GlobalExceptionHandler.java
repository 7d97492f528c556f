/*
 * Turns exceptions thrown from controllers into error responses. A DesktopException keeps its own
 * code and gets a message tagged with its class name, such as "[DesktopException] msg". Anything
 * else is logged and answered with the fixed code 90000. Both handlers render the full stack trace
 * into a string, which becomes the third argument of Response.error.
 */
package com.alibaba.muse.infra.servlet;

import com.alibaba.muse.common.exception.DesktopException;
import com.alibaba.muse.common.response.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * With no exception type given, the type comes from the parameter. Spring prefers this closer
     * match over the Exception handler, so a DesktopException is never logged here.
     */
    @ExceptionHandler
    public Response<String> handleDesktopException(DesktopException e) {
        StringWriter stackWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stackWriter));
        return Response.error(e.getCode(),
                String.format("[%s] %s", e.getClass().getSimpleName(), e.getMessage()),
                stackWriter.toString());
    }

    @ExceptionHandler(value = Exception.class)
    public Response<String> handleException(Exception ex) {
        StringWriter stackWriter = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackWriter));
        log.error(stackWriter.toString());
        return Response.error(90000, ex.getLocalizedMessage(), stackWriter.toString());
    }

}
