/*
 * Holds a list of scene entries from a response, each a ZzimItemV3 with keyword, image, titles,
 * file address, start position and duration, plus the response's result code and message. Each
 * item can also present itself as an Episode: getCurrentEpisode builds a ZzimEpisode inner object
 * that reads the item's own fields, so the same scene data can be passed to code that expects
 * episodes. Paging is not tracked here: the counts are fixed at zero, hasMore is false and setMore
 * has no effect.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class ZzimV3 implements Zzim {
    private static final long serialVersionUID = 374029064212276913L;
    
    String result;
    String result_msg;
    
    /**
     * Returned as is by getList, so any change made through that list shows up here.
     */
    List<ZzimItemV3> result_data;
    
    /**
     * Package-private nested class, so code outside the package sees the items only as ZzimItem
     * through getList.
     */
    static class ZzimItemV3 implements ZzimItem {
        private static final long serialVersionUID = -8630518998638948403L;
        
        String markid;
        String keyword;
        String ImageUrl;
        String ProgramTitle;
        String scene_title;
        String prev_rank;
        String next_rank;
        String DestinationUrl;
        String FILENAME;
        String mediapos;
        String duration;
        /**
         * program_id and group_code feed only the Episode view, where they serve as its id and
         * program code.
         */
        String program_id;
        String group_code;
        String count;
        
        /**
         * Non-static inner class: each instance is bound to the ZzimItemV3 that created it and
         * reads that item's fields at call time, so it reflects later changes to them and keeps
         * the item reachable.
         */
        class ZzimEpisode implements Episode {

            private static final long serialVersionUID = -5161416857613393597L;

            @Override
            public String getServiceStartTime() {
                 return null;
             }
             
             @Override
             public String getServiceEndTime() {
                 return null;
             }
             
             @Override
             public String getServiceDurationMins() {
                 // Returns the duration string unchanged, with no unit conversion.
                 return duration;
             }

             @Override
            public String getResult() {
               return null;
            }

            @Override
            public String getResult_msg() {
                return null;
            }

            @Override
            public Episode getCurrentEpisode() {
                // The episode is its own current episode, so asking again yields this same object.
                return this;
            }

            @Override
            public boolean isVideo() {
                return true;
            }

            @Override
            public String getTitle() {
                return ProgramTitle;
            }

            @Override
            public String getSubTitle() {
                return scene_title;
            }

            @Override
            public String getBoardCode() {
                return null;
            }

            @Override
            public String getChannelCode() {
                return null;
            }

            @Override
            public String getProgramTitle() {
                return ProgramTitle;
            }

            @Override
            public String getEpisodeTitle() {
                return scene_title;
            }

            @Override
            public String getId() {
                // The id of the Episode view is program_id, not the item's markid.
                return program_id;
            }

            @Override
            public List<? extends Person> getBroadcastPeople() {
                return null;
            }

            @Override
            public String getChannelName() {
                return null;
            }

            @Override
            public String getImageUrl() {
                return ImageUrl;
            }

            @Override
            public String getMediaCode() {
                return null;
            }

            @Override
            public String getEpisodeSequenceNumber() {
                return null;
            }

            @Override
            public String getProgrammingDate() {
                return null;
            }

            @Override
            public String getStory() {
                return null;
            }

            @Override
            public String getProgramCode() {
                // The program code comes from group_code, while getGroupCode below returns null.
                return group_code;
            }

            @Override
            public String getPlaylistId() {
                return null;
            }

            @Override
            public List<String> getImageUrls() {
                return null;
            }

            @Override
            public boolean isFree() {
                // Fixed value with no field behind it: every episode built this way counts as
                // free.
                return true;
            }

            @Override
            public boolean hasEssense() {
                return false;
            }

            @Override
            public String getGroupCode() {
                return null;
            }

            @Override
            public String getHomePageUrl() {
                return "";
            }

            @Override
            public String getLike_count() {
                return null;
            }

            /**
             * Ignores the value, because this view has no field to hold a like count.
             */
            @Override
            public void setCurrnetLikeCount(String like) {
                
            }
            
            @Override
            public String getRealTimeJoinUrl() {
                return null;
            }
            
            @Override
            public List<EpisodeV3.EssenceItem> getEssense() {
                return null;
            }

            @Override
            public String getProgrammingTableTitle() {
                return "";
            }
        }
        
        
        @Override
        public String getKeyword() {
            return keyword;
        }

        @Override
        public String getImageUrl() {
            return ImageUrl;
        }

        @Override
        public String getProgramTitle() {
            return ProgramTitle;
        }

        @Override
        public String getSceneTitle() {
            return scene_title;
        }

        @Override
        public String getFileUrl() {
            return FILENAME;
        }

        @Override
        public String getMediaPos() {
            // The start position stays a raw string, so callers must parse it.
            return mediapos;
        }

        @Override
        public String getDuration() {
            return duration;
        }
        
        @Override
        public String getBoardCode() {
            return null;
        }
        
        @Override
        public Episode getCurrentEpisode() {
            
            // A new ZzimEpisode is created on every call, so two calls give distinct objects that
            // share this item's fields.
            return new ZzimEpisode();
        }
        
        @Override
        public boolean isVideo() {
            return true;
        }
        
        @Override
        public String getTitle() {
            return ProgramTitle;
        }
        
        @Override
        public String getSubTitle() {
            return scene_title;
        }
        
        @Override
        public String getId() {
            // The item's id is markid, unlike the Episode view, which uses program_id.
            return markid;
        }
        
        @Override
        public String getResult() {
            // An item has no result of its own; the result and message belong to the enclosing
            // ZzimV3.
            return null;
        }

        @Override
        public String getResult_msg() {
            return null;
        }
    }
    
    
    @Override
    public String getResult() {
        return result;
    }
    
    @Override
    public String getResult_msg() {
        return result_msg;
    }
    
    @Override
    public int getTotalCount() {
        // Counts are not taken from the response: both are always 0, whatever result_data holds.
        return 0;
    }
    
    @Override
    public int getResultCount() {
        return 0;
    }
    
    @Override
    public boolean hasMore() {
        // Always false, and setMore below does nothing, so paging code cannot turn more pages on
        // or off for this list.
        return false;
    }
    
    @Override
    public List<? extends ZzimItem> getList() {
        return result_data;
    }

    @Override
    public void setMore(boolean more) {
        
    }
}
