package com.sina.http;

/**
 * Receiver of a task's failure report; HttpEngine and HttpTask only pass it along.
 */
public interface ErrorReport {
}
