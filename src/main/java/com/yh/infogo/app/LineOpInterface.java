/*
 * Declares lookups for the single map line, or all map lines, that a tap point hits.
 */
package com.yh.infogo.app;

import java.util.List;

/**线路操作相关接口*/
public interface LineOpInterface {
	public MapLine selectLineByTap(MapPoint tap_point);	
	
	public List<MapLine> selectLinesByTap(MapPoint tap_point);
}
