package com.cydelor.advanceditor.editbase.base;

/** A paid resource an edit used (the base view lists none). */
public class ResourceInfo {
}
