/*
 * Cloud storage operations: set up once with a list of strings, then call load or save.
 */
package com.telvinix.tools;

import java.util.List;

public interface CloudSave {
	void initCloudSaves(List<String> stringList);

	void cloudLoad();

	void cloudSave();
}
