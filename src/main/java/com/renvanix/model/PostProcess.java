/*
 * Hook run after deserialization to build derived fields, as in PBPBaseball.
 */
package com.renvanix.model;

public interface PostProcess {
    void deserializationPostProcess();
}
