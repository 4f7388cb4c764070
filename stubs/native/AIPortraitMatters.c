/* Stand-in for the AI SDK's portrait matting library libAIPortraitMatters (us.renbenix.aisdk.PortraitMattersManager): see ai_manager.h. */
#define MANAGER(name) Java_us_renbenix_aisdk_PortraitMattersManager_##name
#include "ai_manager.h"
