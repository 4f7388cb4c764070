package deepvision

typealias DeepVisionLogger = aldaZa.AppLog
