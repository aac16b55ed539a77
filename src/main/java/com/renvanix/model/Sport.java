/*
 * Enumerates the sports the model distinguishes, including an unknown member.
 */
package com.renvanix.model;

import java.io.Serializable;

public enum Sport implements Serializable {
    baseball,
    basketball,
    football,
    hockey,
    soccer,
    boxing,
    unknown
}
