// Stand-in for KosalGeek's AsyncResponse, written for this project: receives the reply body of a
// PostResponseAsyncTask on the main thread.
package com.kosalgeek.asynctask;

public interface AsyncResponse {
    void processFinish(String output);
}
