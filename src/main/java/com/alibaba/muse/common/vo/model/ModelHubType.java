/*
 * Enumerates model hub categories, each carrying a Chinese display label. The static helpers turn
 * those labels into a plain list or into label-plus-name pairs for front-end rendering.
 */
package com.alibaba.muse.common.vo.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ModelHubType {

        // 公共模型
        PUBLIC("公开模型"),
        // 团队模型
        TEAM("团队模型"),
        // 收藏模型
        STAR("收藏模型"),
        // 我的训练模型
        MY_TRAIN("我的训练模型"),
        // 全部模型
        ALL("全部模型"),
        // 我的模型
        MY("我的模型"),
        ;

    private final String desc;

    ModelHubType(String desc) {
        this.desc = desc;
    }

    /**
     * Returns every constant's label in declaration order, so ALL and MY are included too.
     */
    public static List<String> getDescNames() {
        return Arrays.stream(values()).map(ModelHubType::getDesc).collect(Collectors.toList());
    }

    /**
     * Builds a new list on each call holding only PUBLIC, TEAM, STAR and MY_TRAIN, in that order.
     * Each entry passes the label first and the constant name second; ALL and MY are left out.
     */
    public static List<FrontEndRenderArgs> getModelscopeFrontEndRenderArgs() {
        List<FrontEndRenderArgs> frontEndRenderArgs = new ArrayList<>();
        frontEndRenderArgs.add(new FrontEndRenderArgs(PUBLIC.getDesc(), PUBLIC.name()));
        frontEndRenderArgs.add(new FrontEndRenderArgs(TEAM.getDesc(), TEAM.name()));
        frontEndRenderArgs.add(new FrontEndRenderArgs(STAR.getDesc(), STAR.name()));
        frontEndRenderArgs.add(new FrontEndRenderArgs(MY_TRAIN.getDesc(), MY_TRAIN.name()));
        return frontEndRenderArgs;
    }

    public String getDesc() {
        return desc;
    }
}
