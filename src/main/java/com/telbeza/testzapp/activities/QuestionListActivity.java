/*
 * Empty class with no members or supertype; it holds no behaviour.
 */
package com.telbeza.testzapp.activities;

public class QuestionListActivity 
{
}
