/*
 * Serializable holder for one user data item. It carries an item type, title, content, three
 * descriptive texts (objective, scene and situation), a jump target string, and click flags for
 * content, objective, scene and situation. All fields are package-private and are read and written
 * through plain getters and setters with no checks.
 */
package com.lannero.music.bean.online;

import java.io.Serializable;

public class UserDataInfo implements Serializable{
    String itemType;
    String title;
    String objective;
    String scene;
    String situation;
    String jumpToWhere;
    String content;
    /**
     * The four click flags start false and change only through their setters. Nothing in this
     * class ties a flag to its text field or clears it when that text changes.
     */
    boolean isContentClick;
    boolean isObjectiveClick;
    boolean isSceneClick;
    boolean isSituationClick;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjective() {
        return objective;
    }

    public void setObjective(String objective) {
        this.objective = objective;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }


    public String getJumpToWhere() {
        return jumpToWhere;
    }

    public void setJumpToWhere(String jumpToWhere) {
        this.jumpToWhere = jumpToWhere;
    }

    public boolean isContentClick() {
        return isContentClick;
    }

    public void setContentClick(boolean contentClick) {
        isContentClick = contentClick;
    }

    public boolean isObjectiveClick() {
        return isObjectiveClick;
    }

    public void setObjectiveClick(boolean objectiveClick) {
        isObjectiveClick = objectiveClick;
    }

    public boolean isSceneClick() {
        return isSceneClick;
    }

    public void setSceneClick(boolean sceneClick) {
        isSceneClick = sceneClick;
    }

    public boolean isSituationClick() {
        return isSituationClick;
    }

    public void setSituationClick(boolean situationClick) {
        isSituationClick = situationClick;
    }
}
