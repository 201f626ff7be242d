package com.lannero.music.bean.comment;

import com.lannero.music.bean.Visitable;

/**
 * Row under the first hot comments that leads to the full hot comment list.
 */
public class ToAllHot implements Visitable {
}
