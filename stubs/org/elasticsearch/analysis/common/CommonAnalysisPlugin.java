/*
 * Stand-in for Elasticsearch's analysis-common module, which Vertigo's EmbeddedElasticSearchServer loads:
 * no version of it that matches Elasticsearch 7.17 is served here. It adds no analysis component:
 * the index settings of this project only use the analysis components of the Elasticsearch core.
 * Written for this project.
 */
package org.elasticsearch.analysis.common;

import org.elasticsearch.plugins.AnalysisPlugin;
import org.elasticsearch.plugins.Plugin;

public class CommonAnalysisPlugin extends Plugin implements AnalysisPlugin {
	//nothing more
}
